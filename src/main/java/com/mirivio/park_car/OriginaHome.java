/*
 * Shows a map screen of nearby stations and manages every way the user can fill it: the first
 * location fix, address search, a tapped map point, a chosen radius, a shake request, a
 * phone-number person lookup and a driving route. Each network request runs on its own worker
 * thread and reports back through a Handler created on the main thread, so map and list changes
 * happen there. Worker threads and UI code share the station list moParks, the current point
 * moCurPoint and the flags mbThreadStop, mbLoadingParks and mbInShake. Other screens talk to this
 * one through static Cache fields, which onResume reads and clears. onCreate must build the
 * message handler before the location client starts, because the first fix starts a load that
 * posts to it.
 */
package com.mirivio.park_car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mirivio.park_car.adapter.ImageAdapter;
import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.bean.FindMe;
import com.mirivio.park_car.bean.Origina;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.lib.Cache;
import com.mirivio.park_car.lib.Helper;
import com.mirivio.park_car.lib.OriginaMapView;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.HeadMoreDialog;
import org.taptwo.android.widget.ViewFlow;

/**
 * 车检首页
 * 
 */
@SuppressLint("HandlerLeak")
public class OriginaHome extends Activity {

	private BMapManager moMapManager = null;

	private FrameLayout mADlayout;
	private TextView mMoreShake;
	private TextView mMoreTitle;
	private HeadMoreDialog moreDialog;
	private EditText moHeadEditText;
	private ImageView moHeadSearch;
	private ImageView moHeadMore;
	private ImageView moHeadUserCenter;
	private TextView moHeadShare;
	private ImageView mHeadBack;
	private ViewFlow viewFlow;
	private ProgressDialog mProgress;
	private Users mUsers = null;
	private FindMe mFindMe = null;
	/**
	 * Written by the location listener on each fix and read by shakePark and the share button;
	 * shakePark treats 0 as no fix yet. Because they are public static, other classes can read the
	 * last fix too.
	 */
	public static double moLat = 0;
	public static double moLon = 0;
	public static String moAddress;
	/**
	 * Replaced by the advert's own picture list once the advert request succeeds, so the initial
	 * empty list is only a placeholder for the first adapter call.
	 */
	private List<Map<String, String>> mImageSwitchList = new ArrayList<Map<String, String>>();
	private Advert advert = null;

	public MyLocationListener moLocListener;
	private LocationClient moLocClient;
	private LocationData moLocData;
	private MyLocationOverlay moLocOverlay;
	private BDNotifyListener moNotifier;
	/**
	 * True until the first location fix arrives; that fix starts a 5 km station load and then
	 * clears this flag, so later fixes only move the location marker.
	 */
	private boolean mbMoveToLoc = true;

	private LinearLayout moLayoutSearch; // 点击搜索按钮
	private LinearLayout moLayoutOfflineMap; // 点击离线地图按钮
	private LinearLayout moLayoutShake; // 点击摇一摇按钮
	private LinearLayout moLayoutList; // 点击列表按钮
	private LinearLayout moLayoutFindMe; // 点击人找人按钮
	private Button moBtnFindMe; // 点击定位按钮
	private Button moBtnZoomIn; // 点击放大按钮
	private Button moBtnZoomOut; // 点击缩小按钮
	private Button moBtnCancel; // 选点搜索取消按钮
	private Button moBtnOk; // 选点搜索完成按钮
	private ImageView moImgSearch; // 搜索按钮图标
	private ImageView moImgList; // 列表按钮图标
	private ImageView moImgOfflineMap; // 离线地图按钮图标
	private ImageView moImgShake; // 摇一摇按钮图标
	private ImageView moImgFindMe; // 人找人按钮图标
	private TextView moTextSearch; // 搜索按钮文字
	private TextView moTextList; // 列表按钮文字
	private TextView moTextOfflineMap; // 离线地图按钮文字
	private TextView moTextShake; // 摇一摇文字
	private TextView moTextFindMe; // 人找人文字
	private InputMethodManager imm;
	/**
	 * POI list from the most recent address search, kept in the same order as the POI overlay so
	 * MyPoiOverlay.onTap can look up a tapped item by its index.
	 */
	private ArrayList<MKPoiInfo> infos; // 用这个参数保存搜索到的信息，第二次搜索用

	private LinearLayout moLayoutImportAddress; // 点击搜索框栏
	private EditText moEditAddress; // 搜索编辑框
	private Button moBtnAddress; // 搜索按钮
	private Button moBtnClearSearch; // 清除搜索按钮

	private AlertDialog moMenu; // 搜索方式菜单
	private AlertDialog moSubMenu; // 子菜单
	/**
	 * Search radius in kilometres passed to getOrigina; messages multiply by 1000 for metres, so
	 * 0.5 is shown as 500.
	 */
	private float moCurDistance; // 搜索距离
	/**
	 * Volatile because worker threads read it: loadParkLocs polls it every 100 ms until the
	 * listener sets it, and shakePark reads it when the thread starts.
	 */
	private volatile GeoPoint moCurPoint; // 当前位置点
	/**
	 * Point of the last tapped search result. While set, map-point selection is refused and the
	 * distance menu uses it as the search center; handler case 0 and the reset paths set it back
	 * to null.
	 */
	private GeoPoint moSearchAddress = null; // 搜索地址点

	private MKSearch moSearch;
	private MyPoiOverlay myPoiOverlay;
	private RouteOverlay moRouteOverlay;
	private OriginaMapView moMapView;
	private MapController moMapCtrl;
	private MKOfflineMap moOfflineMap;

	/**
	 * Rows with string keys such as lat, lng, name, tel and status. initWidgets sets it to null
	 * and worker threads replace it with each new result, so readers must check for null.
	 */
	private List<Map<String, String>> moParks = new ArrayList<Map<String, String>>();

	private ParksOverlay moParksOverlay;
	private Handler moHandler;
	/**
	 * When true, handler case 4 skips its marker redraw; it is set during loads, pause, shake
	 * launch and map-point selection, and cleared when results are shown.
	 */
	private boolean mbThreadStop; // 线程停止信号
	/**
	 * Busy flag for loadParkLocs; while true a second station request is refused with a toast.
	 */
	private boolean mbLoadingParks; // 是否正在加载数据
	private Thread moTimerThread; // 定时器线程

	private ProgressDialog moShakeProgress;
	private ProgressDialog moDownOfflineMapProgress;
	private SharedPreferences pref;

	/**
	 * True from the start of a shake search until its result or failure message is handled; a
	 * second shake is refused and onResume skips its marker redraw meanwhile.
	 */
	private boolean mbInShake;
	private boolean mbIsFindMe;
	/**
	 * Set by the header address search; once set, an empty station result in handler case 0 leaves
	 * the map overlays in place instead of clearing them.
	 */
	private boolean mbIsSearchAdd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 百度地图
		AppContext app = (AppContext) this.getApplication();
		// The map manager lives on the application object, so it is created and initialised only
		// once per process, and before setContentView inflates the map view.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			// 如果BMapManager没有初始化则初始化BMapManager
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}
		setContentView(R.layout.activity_origina_home);
		Log.d("myDebug", "车检正常启动");

		// Order matters: the handler must exist before initWidgets starts the location client,
		// whose first fix calls loadParkLocs, and listeners are attached only after the views are
		// looked up.
		setHandler();
		initWidgets();
		initSearch();
		setEventListeners();
		initImageSwitchData();

	}

	@Override
	protected void onDestroy() {
		Log.d("myDebug", "车检非正常启动onDestroy");

		// Open progress dialogs are dismissed before the window goes away; the search, location
		// client and map view are released afterwards.
		if (moShakeProgress != null) {
			moShakeProgress.dismiss();
			moShakeProgress = null;
		}

		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}

		moSearch.destory();
		moLocClient.stop();
		moMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d("myDebug", "车检非正常启动onPause");
		// 主界面 mapview生命周期同步
		moMapView.onPause();
		// 关闭定位 sdk
		moLocClient.stop();

		// Pausing makes handler case 4 ignore redraw messages until a later result clears the flag
		// again.
		mbThreadStop = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d("myDebug", "车检非正常启动onResume");
		// 主界面 mapview生命周期同步
		moMapView.onResume();
		// 启动定位
		moLocClient.start();
		// 读取用户信息（共享位置用），注册后返回时重新读取
		getUserInfo();

		// Another screen sets NAVIGATE together with SELECTED_PARK to request a route; both are
		// cleared here so the route is requested once. A pending shake runs only when FIND_ME is
		// not set, and shakePark clears SHAKE_ORIGINA only when it actually starts.
		if (Cache.NAVIGATE) {
			Cache.NAVIGATE = false;
			driveTo(Cache.SELECTED_PARK);
			Cache.SELECTED_PARK = null;

			mbThreadStop = false;
		} else if (Cache.SHAKE_ORIGINA && !Cache.FIND_ME) {
			shakePark();
			Log.d("myDebug", "调用摇一摇方法成功");
		} else if (moParksOverlay != null && moParks != null) {
			mbThreadStop = false;
		}

		// Markers are redrawn on every resume unless a route is being shown or a shake is still
		// running.
		if (!Cache.NAVIGATING && !mbInShake) {
			setParkLocs();
		}
		if (moreDialog != null && moreDialog.isShowing())
			moreDialog.dismiss();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 地图生命周期同步 保存MapView信息
		moMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 地图生命周期同步 恢复MapView信息
		moMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Builds a driving request from the current fix to a station; the result arrives in
	 * onGetDrivingRouteResult. Station coordinates are degree strings scaled to microdegrees and
	 * truncated, e.g. "34.25" gives 34250000; a missing lat or lng key makes Double.parseDouble
	 * throw.
	 */
	private void driveTo(Map<String, String> poTarget) {
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = moCurPoint;

		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = new GeoPoint((int) (Double.parseDouble(poTarget.get("lat")) * 1E6), (int) (Double.parseDouble(poTarget.get("lng")) * 1E6));

		// Both the start and end city arguments use the same fixed city name.
		moSearch.drivingSearch("西安", stNode, "西安", enNode);
	}

	/**
	 * Besides looking up views, resets shared state, configures the map, starts the location
	 * client and sets up the offline-map listener; it runs once from onCreate after setHandler.
	 */
	private void initWidgets() {

		moLayoutSearch = (LinearLayout) findViewById(R.id.origina_layout_search);
		moLayoutOfflineMap = (LinearLayout) findViewById(R.id.origina_layout_offline_map);
		moLayoutShake = (LinearLayout) findViewById(R.id.origina_layout_shake);
		moLayoutList = (LinearLayout) findViewById(R.id.origina_layout_list);
		moLayoutFindMe = (LinearLayout) findViewById(R.id.origina_layout_findme);

		moBtnFindMe = (Button) findViewById(R.id.origina_btn_find_me);
		moBtnZoomIn = (Button) findViewById(R.id.origina_btn_zoom_in);
		moBtnZoomOut = (Button) findViewById(R.id.origina_btn_zoom_out);
		moBtnCancel = (Button) findViewById(R.id.origina_btn_cancel);
		moBtnOk = (Button) findViewById(R.id.origina_btn_ok);

		moImgSearch = (ImageView) findViewById(R.id.origina_img_search);
		moImgList = (ImageView) findViewById(R.id.origina_img_list);
		moImgOfflineMap = (ImageView) findViewById(R.id.origina_img_offline_map);
		moImgShake = (ImageView) findViewById(R.id.origina_img_shake);
		moImgFindMe = (ImageView) findViewById(R.id.origina_img_findme);

		moTextSearch = (TextView) findViewById(R.id.origina_text_search);
		moTextList = (TextView) findViewById(R.id.origina_text_list);
		moTextOfflineMap = (TextView) findViewById(R.id.origina_text_offline_map);
		moTextShake = (TextView) findViewById(R.id.origina_text_shake);
		moTextFindMe = (TextView) findViewById(R.id.origina_text_findme);

		// 地址搜索栏
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		moLayoutImportAddress = (LinearLayout) findViewById(R.id.origina_layout_import_address);
		moEditAddress = (EditText) findViewById(R.id.origina_edit_import_address);
		moBtnAddress = (Button) findViewById(R.id.origina_btn_import_address);
		moBtnClearSearch = (Button) findViewById(R.id.origina_btn_clear_search);
		moBtnAddress.setOnClickListener(importAddressBtnListener);
		moBtnClearSearch.setOnClickListener(clearSearchBtnListener);

		mADlayout = (FrameLayout) findViewById(R.id.origina_framelayout);
		moHeadEditText = (EditText) findViewById(R.id.origina_head_edit);
		moHeadSearch = (ImageView) findViewById(R.id.origina_head_search);
		moHeadUserCenter = (ImageView) findViewById(R.id.origina_head_usercenter);
		mHeadBack = (ImageView) findViewById(R.id.origina_home_back);
		mHeadBack.setOnClickListener(UIHelper.finish(this));
		moHeadMore = (ImageView) findViewById(R.id.origina_head_more);
		moHeadMore.setOnClickListener(headMoreClickListener);
		moHeadShare = (TextView) findViewById(R.id.origina_head_share);
		moHeadShare.setOnClickListener(shareClickListener);
		moHeadUserCenter.setOnClickListener(headUserClickListener);
		moHeadSearch.setOnClickListener(headSearchListener);
		moreDialog = new HeadMoreDialog(this);

		mMoreTitle = (TextView) moreDialog.findViewById(R.id.head_more_title);
		mMoreShake = (TextView) moreDialog.findViewById(R.id.head_more_shake);
		mMoreTitle.setOnClickListener(headMoreClickListener);
		mMoreShake.setOnClickListener(headMoreClickListener);

		// moParks starts as null so setParkLocs draws nothing until the first load, and
		// mbThreadStop blocks handler redraws until a result arrives.
		moMenu = null;
		moParks = null;
		mbThreadStop = true;
		mbLoadingParks = false;
		moTimerThread = null;

		// Default radius of 0.5 km, used by shake, menu and POI searches; the first-fix and
		// clear-search loads pass 5.0 km instead.
		moCurDistance = 0.5f;

		moMapView = (OriginaMapView) findViewById(R.id.origina_map_view);// 主地图
		moMapView.setActivity(this);
		moMapView.setBuiltInZoomControls(false); // 设定移除系统缩放组件
		moMapView.setDoubleClickZooming(true); // 设定双击放大地图
		moMapView.setSatellite(false); // 设定移除卫星地图
		moMapView.setTraffic(false); // 设定移除交通图

		moMapCtrl = moMapView.getController();

		moLocClient = new LocationClient(getApplicationContext());
		moLocData = new LocationData();
		moLocListener = new MyLocationListener();
		moLocClient.registerLocationListener(moLocListener);
		mbInShake = false;
		mbIsFindMe = false;

		moNotifier = new BDNotifyListener() {
			@Override
			public void onNotify(BDLocation mlocation, float distance) {
			}
		};
		// Registers a notifier for a fixed coordinate pair with 3000 and the bd09ll coordinate
		// type; its onNotify body is empty, so nothing reacts to it.
		moNotifier.SetNotifyLocation(34.259378, 108.955622, 3000, "bd09ll");

		// Location Client 注册位置提醒监听器
		moLocClient.registerNotify(moNotifier);

		// Location Client Option
		LocationClientOption option = new LocationClientOption();
		// bd09ll matches the notifier's coordinate type, the scan span of 8000 makes the listener
		// fire periodically, and address and direction are requested because the listener stores
		// the address string and feeds the compass.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(8000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		moLocClient.setLocOption(option);
		// start() begins periodic updates; requestLocation asks for a fix right away instead of
		// waiting for the first scan interval.
		moLocClient.start();
		if (moLocClient != null && moLocClient.isStarted())
			moLocClient.requestLocation();

		// 设置初始地图
		moMapCtrl.setZoom(12);
		moMapCtrl.enableClick(true);
		// Initial center in microdegrees: 34274220 and 108943110 are 34.27422 and 108.94311
		// degrees, shown at zoom 12 until the first fix moves the map.
		moMapCtrl.setCenter(new GeoPoint(34274220, 108943110));
		moLocOverlay = new MyLocationOverlay(moMapView);
		moLocOverlay.setData(moLocData);
		moLocOverlay.enableCompass();

		moOfflineMap = new MKOfflineMap();
		// Download progress comes from the update element's ratio, 0 to 100. At 100 the progress
		// dialog is dismissed and nulled, so the restart notice is shown only once even if more
		// updates arrive.
		moOfflineMap.init(moMapCtrl, new MKOfflineMapListener() {
			@Override
			public void onGetOfflineMapState(int piType, int piState) {
				switch (piType) {
				case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
					MKOLUpdateElement update = moOfflineMap.getUpdateInfo(piState);
					if (update != null) {
						if (moDownOfflineMapProgress != null)
							moDownOfflineMapProgress.setProgress(update.ratio);
						if (update.ratio == 100 && moDownOfflineMapProgress != null) {
							moDownOfflineMapProgress.dismiss();
							moDownOfflineMapProgress = null;

							AlertDialog.Builder loBuilder = new AlertDialog.Builder(OriginaHome.this);
							loBuilder.setMessage("离线地图包下载完毕，请您手动重启本应用，以使离线包生效");
							loBuilder.setPositiveButton("确定", null);
							loBuilder.setTitle("提示");
							loBuilder.create().show();
						}
					}
					break;
				}
				}
			}
		});
		moOfflineMap.scan(true);

		// The location overlay is added last so it is drawn above later layers; other methods keep
		// it on top by removing and re-adding it.
		moMapView.getOverlays().add(moLocOverlay);
		moMapView.refresh();
	}

	/**
	 * 初始化图片信息和点击事件
	 */
	private void initImageSwitch() {
		Log.d("myDebug", "测试滚动广告资源传递:" + mImageSwitchList.size());
		// Builds the auto-scrolling advert strip from mImageSwitchList and the advert; it is
		// called only after the advert request returns a non-empty picture list.
		viewFlow = (ViewFlow) findViewById(R.id.origina_viewflow);
		viewFlow.setAdapter(new ImageAdapter(this, mImageSwitchList, advert));

		// The side buffer is sized to the real picture count so the flow keeps all pictures
		// loaded.
		viewFlow.setmSideBuffer(mImageSwitchList.size()); // 实际图片张数

		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.origina_viewflowindic);
		viewFlow.setFlowIndicator(indic);

		viewFlow.setTimeSpan(4500);
		// Starts at adapter position 3000 and then advances on a 4500 timer span.
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	/**
	 * 读取滚动播放图片信息 并刷新播放框架 图片地图信息可通过接口调用获得
	 */
	private void initImageSwitchData() {
		// Runs on the main thread: code 1 stores the advert and shows the strip only if its
		// picture list is non-empty; 0 hides the strip; -1 shows the AppException's toast.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					advert = (Advert) msg.obj;
					mImageSwitchList = advert.getAdPicList();
					mADlayout.setVisibility(View.VISIBLE);
					if (mImageSwitchList.size() == 0) {
						mADlayout.setVisibility(View.GONE);
					} else {
						initImageSwitch();
					}
				} else if (msg.what == -1) {
					Log.d("myDebug", "首页广告Handler失败");
					((AppException) msg.obj).makeToast(OriginaHome.this);
				}
				if (msg.what == 0) {
					mADlayout.setVisibility(View.GONE);
				}
			}
		};
		loadImageSwitch(handler);
	}

	/**
	 * 获取图片滚动资源
	 * 
	 * @param handler
	 */
	private void loadImageSwitch(final Handler handler) {
		// With no network the request is never made, so the handler is never called and the advert
		// layout keeps its layout-defined visibility.
		AppContext aContext = (AppContext) getApplication();
		if (!aContext.isNetworkConnected()) {
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		} else {
			new Thread() {
				public void run() {
					AppContext ac = (AppContext) getApplication();
					Message msg = new Message();
					try {
						// The worker thread copies the advert's code into msg.what, so the
						// handler's branches follow the server's 0 or 1; an AppException maps to
						// -1.
						Advert advert = ac.getAdvert(22, 22, 3);
						msg.what = advert.getCode(); // 0:没有广告资源 1:成功
						msg.obj = advert;
						Log.d("myDebug", "线程加载滚动广告成功" + msg.what);
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						Log.d("myDebug", "线程加载滚动广告失败" + msg.what);
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 头部搜索按钮：搜索地址或按手机号人找人
	 */
	private View.OnClickListener headSearchListener = new View.OnClickListener() {
		public void onClick(View v) {
			AppContext aContext = (AppContext) getApplication();
			if (!aContext.isNetworkConnected())
				Toast.makeText(OriginaHome.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
			else if (moMapView.isSelectingPoint())
				Toast.makeText(OriginaHome.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
			else {
				// The find-me tab image is disabled only while that tab is selected (see
				// footerSwitch). An enabled image therefore means the box holds an address to
				// search, and a disabled one means it holds a phone number for the person lookup.
				if (moImgFindMe.isEnabled())
					{
					// Marks this as a header address search; the result arrives in onGetPoiResult,
					// which also dismisses the progress dialog opened below.
					mbIsSearchAdd = true;
					final String msearchAddress = moHeadEditText.getText().toString();
					if (StringUtils.isEmpty(msearchAddress))
						Toast.makeText(OriginaHome.this, "请输入搜索地址", Toast.LENGTH_SHORT).show();
					else {
						// 搜索POI检索key msearchAddress
						moSearch.poiSearchInCity("西安", msearchAddress);
						// 隐藏软键盘
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// 打开进度框
						mProgress = ProgressDialog.show(v.getContext(), null, "搜索中···", true, true);
					}
				} else { 
					// In find-me mode the header box holds a phone number; the progress dialog is
					// opened before the request so findMeSearch's handler can dismiss it.
					final String mfindMeTel = moHeadEditText.getText().toString(); // 手机号
					if (StringUtils.isEmpty(mfindMeTel))
						Toast.makeText(OriginaHome.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					else {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mProgress = ProgressDialog.show(v.getContext(), null, "搜索中···", true, true);
						findMeSearch(mfindMeTel);
					}
				}
			}
		}
	};

	/**
	 * 用户中心按钮
	 */
	private View.OnClickListener headUserClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (moMapView.isSelectingPoint()) {
				Toast.makeText(OriginaHome.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(OriginaHome.this, UserCenterActivity.class);
				OriginaHome.this.startActivity(intent);
			}
		}
	};

	/**
	 * 人找人搜索
	 * 
	 * @param field
	 */
	private void findMeSearch(final String field) {

		// On code 1 with both coordinates present, clears routes, overlays and flags, replaces
		// moParks with one entry of status "3" and redraws, so the person is drawn with the marker
		// setParkLocs uses for any status other than 0 or 1.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}
				if (msg.what == 1) {
					mFindMe = (FindMe) msg.obj;
					if (StringUtils.isEmpty(mFindMe.getLng()) || StringUtils.isEmpty(mFindMe.getLat())) {
						Toast.makeText(OriginaHome.this, "获取位置失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OriginaHome.this, "获取位置成功", Toast.LENGTH_SHORT).show();
						// 关闭选点浮层
						moMapView.delSelPoint();
						mbInShake = false;

						Cache.NAVIGATING = false;

						// moParks may still be null from initWidgets, so a new list is created
						// instead of cleared.
						if (moParks != null)
							moParks.clear();
						else
							moParks = new ArrayList<Map<String, String>>();
						moMapView.getOverlays().remove(moRouteOverlay);
						moMapView.getOverlays().clear();
						moMapView.refresh();
						moSearchAddress = null;
						mbLoadingParks = false;

						double share_lat = Double.parseDouble(mFindMe.getLat());
						double share_lng = Double.parseDouble(mFindMe.getLng());

						final Map<String, String> map = new HashMap<String, String>();
						map.put("lng", mFindMe.getLng());
						map.put("lat", mFindMe.getLat());
						map.put("name", "人找人");
						map.put("status", "3");
						moParks.add(map);

						Log.d("myDebug", "测试定位：" + mFindMe.getLng() + "," + mFindMe.getLat());
						setParkLocs();
						// 移动到共享的位置
						GeoPoint geoPoint = new GeoPoint((int) (share_lat * 1e6), (int) (share_lng * 1e6));
						moMapView.getController().animateTo(geoPoint);
					}
				} else if (msg.what == 0)
					Toast.makeText(OriginaHome.this, "获取位置失败", Toast.LENGTH_SHORT).show();
				else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(OriginaHome.this);
				}
			}
		};
		// Flag 0 is used for a lookup by phone number; the share button calls the same method with
		// flag 1 and its own position.
		loadShare(handler, 22, 22, field, 0);
	}

	/**
	 * 获取位置共享的信息
	 * 
	 * @param handler
	 * @param lng
	 * @param lat
	 * @param tel
	 * @param flat
	 */
	private void loadShare(final Handler handler, final double lng, final double lat, final String tel, final int flat) {

		// Each call starts one worker thread. The FindMe code (1, 0 or -1) becomes msg.what; an
		// AppException becomes -1 with the exception as msg.obj, which every caller's handler
		// casts back to show its toast.
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				try {
					FindMe findMe = ac.findMe(lng, lat, tel, flat);
					Log.d("myDebug", "测试定位：" + lng + "," + lat);
					msg.what = findMe.getCode(); // 1 0 -1
					msg.obj = findMe;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Only a successful read replaces mUsers; if no stored user is found the previous value
		// stays, so a user who registers elsewhere is picked up on the next onResume.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mUsers = (Users) msg.obj;
				}
			}
		};
		readUserInfo(handler);
	}

	private void readUserInfo(final Handler handler) {
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				// The stored object is read on a worker thread and handed to the main thread
				// through the handler.
				Users users = (Users) ac.readObject("userinfo");
				if (users != null) {
					msg.what = 1;
					msg.obj = users;
				} else {
					msg.what = -1;
					msg.obj = users;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Expects the city search to return exactly one record; zero, several or null dismisses the
	 * progress dialog and toasts. After a successful start, progress is driven by the offline-map
	 * listener from initWidgets. It is called only from the download dialog, after the progress
	 * dialog has been created.
	 */
	private void downOfflineMap() {
		ArrayList<MKOLSearchRecord> records = moOfflineMap.searchCity("西安");
		if (records == null || records.size() != 1) {
			moDownOfflineMapProgress.dismiss();
			Toast.makeText(this, "未找到西安的离线地图", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!moOfflineMap.start(records.get(0).cityID)) {
			moDownOfflineMapProgress.dismiss();
			Toast.makeText(this, "下载西安的离线地图失败", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * ==================================================
	 * 地图选点搜索 ==================================================
	 */
	private void inflateSearchMenu() {
		// Menu dialog anchored bottom-left and raised 60 dp; dimAmount 0 leaves the screen
		// undimmed even though FLAG_DIM_BEHIND is set.
		moMenu = new AlertDialog.Builder(this).create();

		WindowManager.LayoutParams loParams = new WindowManager.LayoutParams();
		loParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		loParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		loParams.dimAmount = 0.0f;
		loParams.x = 0;
		loParams.y = Helper.dip2px(this, 60);

		moMenu.getWindow().setAttributes(loParams);
		moMenu.setCanceledOnTouchOutside(true);
		// The layout is set on the window after show(), once the dialog has built its own content,
		// so the custom menu is what appears.
		moMenu.show();
		moMenu.getWindow().setContentView(R.layout.menu_search);

		// Tapping either item highlights it, clears the other and opens the matching submenu
		// beside this menu.
		final LinearLayout[] laItems = new LinearLayout[] { (LinearLayout) moMenu.findViewById(R.id.menu_search_distance),
				(LinearLayout) moMenu.findViewById(R.id.menu_search_location) };
		for (LinearLayout loItem : laItems) {
			loItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int liId = v.getId();
					switch (liId) {
					// 点击距离按钮
					case R.id.menu_search_distance: {
						laItems[0].setBackgroundResource(R.drawable.bg_menu_item_selected);
						laItems[1].setBackgroundResource(android.R.color.transparent);

						inflateSearchDistanceMenu();
						break;
					}
					// 点击地点按钮
					case R.id.menu_search_location: {
						laItems[0].setBackgroundResource(android.R.color.transparent);
						laItems[1].setBackgroundResource(R.drawable.bg_menu_item_selected);

						inflateSearchLocationMenu();
						break;
					}
					}
				}
			});
		}
	}

	/**
	 * Any open submenu is dismissed first so only one is shown; this one sits 150 dp to the right
	 * at the same height as the main menu.
	 */
	private void inflateSearchDistanceMenu() {
		if (moSubMenu != null) {
			moSubMenu.dismiss();
			moSubMenu = null;
		}

		moSubMenu = new AlertDialog.Builder(this).create();

		WindowManager.LayoutParams loParams = new WindowManager.LayoutParams();
		loParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		loParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		loParams.dimAmount = 0.0f;
		loParams.x = Helper.dip2px(this, 150);
		loParams.y = Helper.dip2px(this, 60);

		moSubMenu.getWindow().setAttributes(loParams);
		moSubMenu.setCanceledOnTouchOutside(true);
		moSubMenu.show();
		moSubMenu.getWindow().setContentView(R.layout.menu_search_distance);

		final TextView[] laItems = new TextView[] { (TextView) moSubMenu.findViewById(R.id.menu_search_distance_500),
				(TextView) moSubMenu.findViewById(R.id.menu_search_distance_1000),
				(TextView) moSubMenu.findViewById(R.id.menu_search_distance_1500),
				(TextView) moSubMenu.findViewById(R.id.menu_search_distance_2000) };
		for (TextView loItem : laItems) {
			loItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int liId = v.getId();
					switch (liId) {
					// 点击500米距离
					case R.id.menu_search_distance_500: {
						// Each option sets the radius in kilometres, e.g. the 1000 item sets 1.0;
						// after the switch both menus close and a new load starts.
						moCurDistance = 0.5f;
						break;
					}
					// 点击1000米距离
					case R.id.menu_search_distance_1000: {
						moCurDistance = 1.0f;
						break;
					}
					// 点击1500米距离
					case R.id.menu_search_distance_1500: {
						moCurDistance = 1.5f;
						break;
					}
					// 点击2000米距离
					case R.id.menu_search_distance_2000: {
						moCurDistance = 2.0f;
						break;
					}
					}

					moSubMenu.dismiss();
					moMenu.dismiss();
					moSubMenu = null;

					// Search center priority: a point picked on the map, then the last tapped
					// search result, then the current fix. If that is still null, loadParkLocs
					// waits for a fix.
					GeoPoint loPoint;
					if (moMapView.getSelPoint() != null) {
						loPoint = moMapView.getSelPoint();
					} else if (moSearchAddress != null) {
						loPoint = moSearchAddress;
					} else {
						loPoint = moCurPoint;
					}

					// The old list is emptied and its markers removed before the new load, so the
					// map shows no stale stations while waiting.
					if (moParks != null)
						moParks.clear();

					moMapView.getOverlays().remove(moParksOverlay);
					loadParkLocs(loPoint, moCurDistance);
				}
			});
		}
	}

	private void inflateSearchLocationMenu() {
		if (moSubMenu != null) {
			moSubMenu.dismiss();
			moSubMenu = null;
		}

		moSubMenu = new AlertDialog.Builder(this).create();

		WindowManager.LayoutParams loParams = new WindowManager.LayoutParams();
		loParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		loParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		loParams.dimAmount = 0.0f;
		loParams.x = Helper.dip2px(this, 150);
		loParams.y = Helper.dip2px(this, 60);

		moSubMenu.getWindow().setAttributes(loParams);
		moSubMenu.setCanceledOnTouchOutside(true);
		moSubMenu.show();
		moSubMenu.getWindow().setContentView(R.layout.menu_search_location);

		final TextView[] laItems = new TextView[] { (TextView) moSubMenu.findViewById(R.id.menu_search_location_my_location),
				(TextView) moSubMenu.findViewById(R.id.menu_search_location_map_point) };
		for (TextView loItem : laItems) {
			loItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int liId = v.getId();
					switch (liId) {
					// 点击我的位置
					case R.id.menu_search_location_my_location: {
						// My-location search drops any picked point and all overlays, then loads
						// around the current fix with the selected radius.
						moMapView.delSelPoint();
						moMapView.getOverlays().clear();
						moMapView.refresh();

						loadParkLocs(moCurPoint, moCurDistance);
						break;
					}
					// 点击地图选点
					case R.id.menu_search_location_map_point: {
						// Map-point search only enters selection mode; the load happens when the
						// OK button confirms a point.
						initForSelMapPoint();
						break;
					}
					}

					moSubMenu.dismiss();
					moMenu.dismiss();
					moSubMenu = null;
				}
			});
		}
	}

	/**
	 * Refused while a search result point is active. Otherwise redraws stop, cancel and OK appear
	 * and the map switches to selection mode, during which the location listener ignores new
	 * fixes.
	 */
	private void initForSelMapPoint() {
		// handle搜索记录点
		if (moSearchAddress != null) {
			Toast.makeText(this, "请先结束上次搜索", Toast.LENGTH_SHORT).show();
		} else {
			mbThreadStop = true;

			moBtnCancel.setVisibility(View.VISIBLE);
			moBtnOk.setVisibility(View.VISIBLE);
			moBtnFindMe.setVisibility(View.VISIBLE);
			moMapView.setSelectingPoint(true);
			moMapView.getOverlays().clear();
			moMapView.refresh();
		}
	}

	/**
	 * Leaves selection mode and moves the location overlay to the top of the list; redraws resume
	 * only if that overlay exists.
	 */
	private void backFromSelMapPoint() {
		moBtnCancel.setVisibility(View.GONE);
		moBtnOk.setVisibility(View.GONE);
		moBtnFindMe.setVisibility(View.VISIBLE);
		moMapView.setSelectingPoint(false);
		if (moLocOverlay != null) {
			moMapView.getOverlays().remove(moLocOverlay);
			moMapView.getOverlays().add(moLocOverlay);
			mbThreadStop = false;
		}
	}

	/**
	 * Gives the passed footer layout the selected background and clears the other four by identity
	 * comparison.
	 */
	private void select_foot_btn(LinearLayout poBtn) {
		final LinearLayout[] laBtns = new LinearLayout[] { moLayoutSearch, moLayoutOfflineMap, moLayoutShake, moLayoutList, moLayoutFindMe };
		for (LinearLayout loBtn : laBtns) {
			if (poBtn == loBtn) {
				loBtn.setBackgroundResource(R.drawable.btn_foot_bar);
			} else {
				loBtn.setBackgroundResource(android.R.color.transparent);
			}
		}
	}

	/**
	 * 点击底部按钮时文字和图片同时切换变色
	 * 
	 * @param layout
	 */
	private void footerSwitch(LinearLayout layout) {
		// The chosen tab's image is disabled and its text turned blue, the others are enabled and
		// grey. The header search listener relies on the find-me image's enabled state to tell
		// address mode from phone mode.
		if (layout == moLayoutSearch) {
			// 不可点击
			moImgSearch.setEnabled(false);
			// 文字变色
			moTextSearch.setTextColor(Color.parseColor("#00afff"));
		} else {
			// 切换为高亮
			moImgSearch.setEnabled(true);
			// 切换文字颜色
			moTextSearch.setTextColor(Color.parseColor("#444444"));
		}

		if (layout == moLayoutList) {
			moImgList.setEnabled(false);
			moTextList.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgList.setEnabled(true);
			moTextList.setTextColor(Color.parseColor("#444444"));
		}

		if (layout == moLayoutOfflineMap) {
			moImgOfflineMap.setEnabled(false);
			moTextOfflineMap.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgOfflineMap.setEnabled(true);
			moTextOfflineMap.setTextColor(Color.parseColor("#444444"));
		}

		if (layout == moLayoutShake) {
			moImgShake.setEnabled(false);
			moTextShake.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgShake.setEnabled(true);
			moTextShake.setTextColor(Color.parseColor("#444444"));
		}

		// Only the find-me tab swaps the user-center icon for the share button; choosing any other
		// tab restores it and redraws station markers unless a route is active.
		if (layout == moLayoutFindMe) {
			moImgFindMe.setEnabled(false);
			moTextFindMe.setTextColor(Color.parseColor("#00afff"));
			moHeadUserCenter.setVisibility(View.GONE);
			moHeadShare.setVisibility(View.VISIBLE);
		} else {
			moImgFindMe.setEnabled(true);
			moTextFindMe.setTextColor(Color.parseColor("#444444"));
			moHeadUserCenter.setVisibility(View.VISIBLE);
			moHeadShare.setVisibility(View.GONE);
			if (!Cache.NAVIGATING) {
				setParkLocs();
			}
		}
	}

	private void setEventListeners() {
		// 点击搜索按钮
		moLayoutSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other tabs, the search tab gives no toast during map-point selection;
				// the tap is simply ignored.
				if (!moMapView.isSelectingPoint()) {
					footerSwitch(moLayoutSearch);
					inflateSearchMenu();
				}
			}
		});

		// 点击摇一摇按钮
		moLayoutShake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(OriginaHome.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
				} else {
					footerSwitch(moLayoutShake);
					// The shake screen is started with redraws stopped; its result comes back
					// through Cache.SHAKE_ORIGINA, which onResume turns into a shakePark call.
					if (mbInShake) {
						Toast.makeText(OriginaHome.this, "上一次摇一摇还没有结束，请稍等！", Toast.LENGTH_SHORT).show();
					} else {
						mbThreadStop = true;
						Intent originaIntent = new Intent();
						originaIntent.setClass(OriginaHome.this, ShakeOriginaActivity.class);

						OriginaHome.this.startActivity(originaIntent);
					}
				}
			}
		});

		// 点击离线地图按钮
		moLayoutOfflineMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(OriginaHome.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
				} else {
					footerSwitch(moLayoutOfflineMap);
					// Checks the installed packages by exact city-name match; only when none
					// matches is the download confirmation offered.
					ArrayList<MKOLUpdateElement> loOfflineMaps = moOfflineMap.getAllUpdateInfo();
					boolean lbOfflineExists = false;
					if (loOfflineMaps != null) {
						for (MKOLUpdateElement item : loOfflineMaps) {
							Log.v("shit", item.cityName);
							if (item.cityName.equals("西安市")) {
								lbOfflineExists = true;
								break;
							}
						}
					}

					AlertDialog.Builder loBuilder = new AlertDialog.Builder(OriginaHome.this);

					if (lbOfflineExists) {
						loBuilder.setMessage("您已下载过离线地图包，不需要再次下载");
						loBuilder.setPositiveButton("确定", null);
					} else {
						loBuilder.setMessage("离线地图包大约占空间4.3M，请选择网络状况较好的环境进行下载。\n您确定要下载么？");
						loBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The horizontal progress bar is created before downOfflineMap so
								// the offline listener and the failure paths have a dialog to
								// update or dismiss; its range 0 to 100 matches the listener's
								// ratio.
								moDownOfflineMapProgress = new ProgressDialog(OriginaHome.this);
								moDownOfflineMapProgress.setTitle("请稍候");
								moDownOfflineMapProgress.setMessage("正在下载离线地图，下载过程中不要中断...");
								moDownOfflineMapProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								moDownOfflineMapProgress.setMax(100);
								moDownOfflineMapProgress.setIndeterminate(false);
								moDownOfflineMapProgress.setCanceledOnTouchOutside(false);
								moDownOfflineMapProgress.show();
								moDownOfflineMapProgress.setProgress(0);
								downOfflineMap();
							}
						});
						loBuilder.setNegativeButton("取消", null);
					}
					loBuilder.setTitle("提示");
					loBuilder.create().show();
				}
			}
		});

		// 点击列表按钮
		moLayoutList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(OriginaHome.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
				} else {
					footerSwitch(moLayoutList);

					if (moParks == null || moParks.size() == 0) {
						Toast.makeText(OriginaHome.this, "没有数据，请搜索", Toast.LENGTH_SHORT).show();
					} else {
						// The list screen receives the same list object through Cache.PARKS rather
						// than through the intent.
						Cache.PARKS = moParks;
						Intent loIntent = new Intent();
						loIntent.setClass(OriginaHome.this, OriginaListActivity.class);
						OriginaHome.this.startActivity(loIntent);
					}
				}
			}
		});

		// 点击人找人按钮
		moLayoutFindMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(OriginaHome.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
				} else {
					// Enters find-me mode: clears any route, popup and selection, puts an empty
					// station overlay with the one-card marker on the map, keeps the location
					// overlay on top, and sets moCurPoint from the last fix data.
					footerSwitch(moLayoutFindMe);

					Cache.NAVIGATING = false;

					moMapView.getOverlays().remove(moRouteOverlay);
					if (moMapView.moPopOverlay != null) {
						moMapView.moPopOverlay.hidePop();
						moMapView.moPopOverlay = null;
						moMapView.delSelPoint();
						moMapView.setSelectingPoint(false);
					}
					moMapView.getOverlays().clear();
					moMapView.refresh();
					
					Drawable loMark = getResources().getDrawable(R.drawable.ic_one_card);
					moParksOverlay = new ParksOverlay(loMark, moMapView);

					moLocOverlay.setData(moLocData);
					moMapView.getOverlays().add(moParksOverlay);
					if (moLocOverlay != null) {
						moMapView.getOverlays().remove(moLocOverlay);
						moMapView.getOverlays().add(moLocOverlay);
					}
					moMapView.refresh();

					moCurPoint = new GeoPoint((int) (moLocData.latitude * 1e6), (int) (moLocData.longitude * 1e6));
				}
			}
		});

		// 点击选点取消按钮
		moBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves selection mode, then rebuilds the overlay list: location, the current
				// station overlay and, if present, the route, before redrawing stations from
				// moParks.
				backFromSelMapPoint();

				moMapView.delSelPoint();

				Cache.NAVIGATING = false;

				moMapView.getOverlays().clear();
				moMapView.refresh();
				moMapView.getOverlays().remove(moLocOverlay);
				moMapView.getOverlays().add(moLocOverlay);
				moMapView.getOverlays().add(moParksOverlay);
				if (moRouteOverlay != null)
					moMapView.getOverlays().add(moRouteOverlay);
				moMapView.refresh();

				if (moParks != null) {
					setParkLocs();
				}
			}
		});

		// 点击选点完成按钮
		moBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK needs a tapped point; without one a dialog asks for it, otherwise the load
				// runs around that point with the current radius.
				if (moMapView.getSelPoint() == null) {
					AlertDialog.Builder loBuilder = new AlertDialog.Builder(OriginaHome.this);
					loBuilder.setMessage("请点击地图选点");
					loBuilder.setPositiveButton("确定", null);
					loBuilder.setTitle("提示");
					loBuilder.create().show();
				} else {
					backFromSelMapPoint();
					loadParkLocs(moMapView.getSelPoint(), moCurDistance);
				}
			}
		});

		// 点击放大按钮
		moBtnZoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moMapCtrl.zoomIn();

			}
		});

		// 点击缩小按钮
		moBtnZoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moMapCtrl.zoomOut();
			}
		});

		// 点击定位按钮
		moBtnFindMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// moCurPoint stays null until the first fix, so the button only toasts until then.
				if (moCurPoint == null) {
					Toast.makeText(OriginaHome.this, "正在定位，请稍后...", Toast.LENGTH_SHORT).show();
				} else {
					moMapCtrl.animateTo(moCurPoint);

				}
			}
		});
	}

	/**
	 * Registers one listener for all search results; only the driving-route and POI callbacks act,
	 * the rest are empty.
	 */
	private void initSearch() {
		moSearch = new MKSearch();
		AppContext ac = (AppContext) getApplication();
		moSearch.init(ac.mBMapManager, new MKSearchListener() {
			// POI详情搜索结果
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			// 导航搜索结果
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				// Any error code or null result ends with a toast and leaves the existing overlays
				// untouched.
				if (error != 0 || res == null) {
					Toast.makeText(OriginaHome.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					return;
				}

				if (moRouteOverlay != null) {
					moMapView.getOverlays().remove(moRouteOverlay);
				}
				moMapView.getOverlays().remove(moRouteOverlay);
				moMapView.getOverlays().clear();
				moMapView.refresh();
				moSearchAddress = null;
				mbLoadingParks = false;

				moRouteOverlay = new RouteOverlay(OriginaHome.this, moMapView);

				// Keeps the plan with the smallest distance, ties keeping the earlier one: with
				// distances 5200, 4800 and 6100 the loop picks plan 1. Only that plan's first
				// route is drawn, then the map moves to the start node.
				int liCount = res.getNumPlan();
				MKRoutePlan loPlan = res.getPlan(0);

				// 选最短的路线
				for (int i = 1; i < liCount; ++i) {
					if (loPlan.getDistance() > res.getPlan(i).getDistance()) {
						loPlan = res.getPlan(i);
					}
				}

				moRouteOverlay.setData(loPlan.getRoute(0));
				moMapView.getOverlays().add(moRouteOverlay);
				moMapView.refresh();
				moMapView.getController().animateTo(res.getStart().pt);
			}

			// 这是3个搜索功能没有使用
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			// 根据地址搜索
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}

				// 100: 未找到结果
				if (error == 100) {
					Toast.makeText(OriginaHome.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
					return;
				}

				if (error != 0 || res == null) {
					Toast.makeText(OriginaHome.this, "搜索出错啦..", Toast.LENGTH_LONG).show();
					return;
				}

				myPoiOverlay = new MyPoiOverlay(OriginaHome.this, moMapView);

				int numpois = res.getNumPois();
				moMapView.delSelPoint();
				if (moParks != null)
					moParks.clear();
				// Clears the busy flag and allows redraws so the station load started below can
				// proceed.
				mbThreadStop = false;
				mbLoadingParks = false;
				moBtnFindMe.setVisibility(View.VISIBLE);

				// With exactly one result the map jumps to it and loads stations there at once;
				// with several, all are shown and the user picks one, which MyPoiOverlay.onTap
				// handles. Results without a point are skipped when choosing where to move.
				if (numpois == 1) {
					myPoiOverlay.setData(res.getAllPoi());
					infos = res.getAllPoi();
					// 清除其他图层
					moMapView.getOverlays().clear();
					moMapView.getOverlays().add(myPoiOverlay);
					moMapView.refresh();
					// 移动到第一个有坐标的POI并搜索附近检测站
					for (MKPoiInfo info : res.getAllPoi()) {
						if (info.pt != null) {
							moMapView.getController().animateTo(info.pt);
							loadParkLocs(info.pt, moCurDistance);
							break;
						}
					}
				} else {
					myPoiOverlay.setData(res.getAllPoi());
					moMapView.getOverlays().clear();
					moMapView.getOverlays().add(myPoiOverlay);
					moMapView.refresh();
					// infos用来保存搜索到的信息，POIOverlay中会调用
					infos = res.getAllPoi();
					Toast.makeText(OriginaHome.this, "请点详细位置查看检测站信息", Toast.LENGTH_LONG).show();

					// 移动到第一个POI中心点
					for (MKPoiInfo info : res.getAllPoi()) {
						if (info.pt != null) {
							moMapView.getController().animateTo(info.pt);
							break;
						}
					}
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
			}
		});
	}

	/*
	 * ==================================================
	 * 离线地图下载和检测站信息获取 ==================================================
	 */
	private void setHandler() {
		// Created on the main thread in onCreate, so all worker results are handled on it. Codes:
		// 0 station load done, 2 shake result, 3 shake failure, 4 marker redraw, 6 draw and route
		// to the first station, 7 load failure, 8 and 9 offline download done or failed.
		moHandler = new Handler() {
			@Override
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				// 获取检测站数据完成
				case 0: {
					// A finished load always clears the search-result point and the busy flag,
					// whatever the result.
					moSearchAddress = null;
					mbLoadingParks = false;

					if (moParks.size() == 0) {
						Toast.makeText(OriginaHome.this, "没有搜到检测站信息", Toast.LENGTH_LONG).show();
						// With no stations and no header address search, the map is cleared except
						// for the location overlay; after an address search the result markers
						// stay visible.
						if (!mbIsSearchAdd) {

							// 关闭选点浮层
							moMapView.delSelPoint();
							mbInShake = false;

							Cache.NAVIGATING = false;

							moMapView.getOverlays().remove(moRouteOverlay);
							moMapView.getOverlays().clear();
							moMapView.refresh();
							moSearchAddress = null;
							mbLoadingParks = false;

							moMapView.refresh();

							if (moLocOverlay != null) {
								moMapView.getOverlays().remove(moLocOverlay);
								moMapView.getOverlays().add(moLocOverlay);
							}
							moMapView.refresh();
						}
					} else {
						Toast.makeText(OriginaHome.this, "搜索到" + moParks.size() + "个检测站信息", Toast.LENGTH_LONG).show();

						// When no point was picked on the map, the old route and overlays are
						// cleared before drawing; with a picked point the existing overlays,
						// including the selection, stay.
						if (moMapView.getSelPoint() == null) {
							// 关闭选点浮层
							moMapView.delSelPoint();
							mbInShake = false;

							Cache.NAVIGATING = false;

							moMapView.getOverlays().remove(moRouteOverlay);
							moMapView.getOverlays().clear();
							moMapView.refresh();
							moSearchAddress = null;
							mbLoadingParks = false;

						}

						setParkLocs();
						mbThreadStop = false;
					}
					break;
				}

				case 2: {
					Log.d("myDebug", "摇一摇Handle成功");
					if (moShakeProgress != null) {
						moShakeProgress.dismiss();
						moShakeProgress = null;
					}
					// moParks is set to null by the shake thread before its request, so both null
					// and empty mean nothing was found; the radius is shown in metres, e.g. 0.5
					// becomes 500.
					if (moParks == null || moParks.size() <= 0) {
						mbInShake = false;
						Toast.makeText(OriginaHome.this, "附近" + String.valueOf((int) (moCurDistance * 1000)) + "米内找不到检测站信息",
								Toast.LENGTH_LONG).show();
						if (moLocOverlay != null) {
							moMapView.getOverlays().remove(moLocOverlay);
							moMapView.getOverlays().add(moLocOverlay);
						}
						moMapView.refresh();
					} else {

						if (moMapView.moPopOverlay != null) {
							moMapView.moPopOverlay.hidePop();
							moMapView.moPopOverlay = null;
							moMapView.delSelPoint();
							moMapView.setSelectingPoint(false);
						}
						setParkLocs();
						mbThreadStop = false;
						mbInShake = false;
						Toast.makeText(OriginaHome.this, "搜索到" + moParks.size() + "个检测站信息", Toast.LENGTH_LONG).show();
					}
					break;
				}
				case 3: {
					Log.d("myDebug", "摇一摇Handle失败");
					if (moShakeProgress != null) {
						moShakeProgress.dismiss();
						moShakeProgress = null;
					}
					mbInShake = false;
					// The failure text is the exception's toString, put in the bundle under "msg"
					// by the shake thread.
					String lsShakeMsg = poMsg.getData().getString("msg");

					Toast.makeText(OriginaHome.this, lsShakeMsg, Toast.LENGTH_LONG).show();
					break;
				}

				case 4: {
					// Rebuilds the station overlay with the ic_origina marker at the positions of
					// the previous overlay's items, so that overlay must hold at least
					// moParks.size() items; skipped while redraws are stopped.
					if (!mbThreadStop) {
						ParksOverlay loParksOverlay = moParksOverlay;
						Drawable loMark = getResources().getDrawable(R.drawable.ic_origina);

						moParksOverlay = new ParksOverlay(loMark, moMapView);

						for (int i = 0; i < moParks.size(); ++i) {
							Map<String, String> loPark = moParks.get(i);
							OverlayItem loItem = new OverlayItem(loParksOverlay.getItem(i).getPoint(), loPark.get("name"), loPark.get("tel"));
							loItem.setMarker(loMark);
							moParksOverlay.addItem(loItem);
						}

						moMapView.getOverlays().remove(loParksOverlay);
						moMapView.getOverlays().add(moParksOverlay);
						moMapView.refresh();
						if (mbInShake) {
							mbInShake = false;
						}
					}
					break;
				}

				case 6: {
					if (moParks != null) {
						setParkLocs();
						// Draws the stations and requests a route to the first row, so moParks
						// must be non-empty here.
						driveTo(moParks.get(0));

						mbThreadStop = false;
					}
					break;
				}

				// 获取检测站数据失败
				case 7: {
					String lsLoadMsg = poMsg.getData().getString("msg");
					Toast.makeText(OriginaHome.this, "获取附近检测站信息失败：" + lsLoadMsg, Toast.LENGTH_SHORT).show();
					// Failure still re-enables redraws; the busy flag was already cleared by the
					// worker before posting.
					mbThreadStop = false;
					break;
				}

				// 下载离线地图完成
				case 8: {
					// Both offline cases dismiss moDownOfflineMapProgress, so they rely on the
					// download dialog having been created first.
					moDownOfflineMapProgress.dismiss();
					AlertDialog.Builder loBuilder = new AlertDialog.Builder(OriginaHome.this);
					loBuilder.setMessage("离线地图包下载完毕，请您手动重启本应用，以使离线包生效");
					loBuilder.setPositiveButton("确定", null);
					loBuilder.setTitle("提示");
					loBuilder.create().show();
					break;
				}

				// 下载离线地图失败
				case 9: {
					moDownOfflineMapProgress.dismiss();
					String lsDownMsg = poMsg.getData().getString("msg");
					Toast.makeText(OriginaHome.this, "下载离线地图包失败：" + lsDownMsg, Toast.LENGTH_LONG).show();
					break;
				}
				}
			}
		};
	}

	/**
	 * Loads stations around a point within pfDistance km. Without network only a toast is shown,
	 * and while another load is running the call is refused. The result arrives as handler code 0,
	 * or 7 with the exception text.
	 */
	private void loadParkLocs(final GeoPoint poGeoPoint, final float pfDistance) {
		AppContext aContext = (AppContext) getApplication();
		if (!aContext.isNetworkConnected()) {
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		}else{
			if (mbLoadingParks) {
				Toast.makeText(this, "上一次查询还未完成，请稍后！", Toast.LENGTH_SHORT).show();
			} else {
				// The location overlay is moved to the top before the load, so it stays above
				// markers added when the result arrives.
				if (moLocOverlay != null) {
					moMapView.getOverlays().remove(moLocOverlay);
					moMapView.getOverlays().add(moLocOverlay);
				}
				moMapView.refresh();
				mbThreadStop = true;
				// The busy flag is set before the worker starts and cleared after the request
				// whether it failed or not. While it is set, loadParkLocs refuses another request.
				mbLoadingParks = true;
				new Thread() {
					@Override
					public void run() {
		
						Message loMsg = new Message();
		
						GeoPoint loGeoPoint = poGeoPoint;
						try {
							// 没有指定位置时等待定位完成
							if (loGeoPoint == null) {
								while (moCurPoint == null) {
									Thread.sleep(100);
								}
								loGeoPoint = moCurPoint;
							}
		
							moMapView.getController().animateTo(loGeoPoint);
							AppContext ac = (AppContext) getApplication();
		
							// getOrigina takes longitude first; the microdegree point is converted
							// to degrees, e.g. 108943110 becomes 108.94311.
							Origina origina = ac.getOrigina((double) loGeoPoint.getLongitudeE6() / 1e6, (double) loGeoPoint.getLatitudeE6() / 1e6,
									pfDistance);
		
							moParks = origina.getOriginas();
							
							Log.d("myDebug", "车检首页加载数据，总共记录数:" + origina.getOriginas().size());
							Log.d("myDebug", "车检首页加载数据，总共记录数" + moParks.size());
							Log.d("myDebug", "车检测试当前范围转换>>>" + String.valueOf((int) (pfDistance * 1000)));
		
							loMsg.what = 0;
		
						} catch (Exception e) {
							Bundle loData = new Bundle();
							loData.putString("msg", e.toString());
		
							loMsg.what = 7;
							loMsg.setData(loData);
						}
		
						// The busy flag is cleared before the message is posted, so a new load can
						// start as soon as the handler runs.
						mbLoadingParks = false;
						moHandler.sendMessage(loMsg);
					}
				}.start();
			}
		}
	}

	/**
	 * Requires network and a non-zero stored position, since 0 means no fix yet. On start it
	 * clears Cache.SHAKE_ORIGINA so onResume will not repeat it, clears the map and state, and
	 * shows a non-cancelable progress dialog that handler case 2 or 3 dismisses.
	 */
	private void shakePark() {
		AppContext aContext = (AppContext) getApplication();
		if (!aContext.isNetworkConnected()) {
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		}else{
			if (moLon == 0 || moLat == 0) {
				Toast.makeText(this, "定位还未完成，请稍后！", Toast.LENGTH_SHORT).show();
			} else {
				Cache.SHAKE_ORIGINA = false;
				mbInShake = true;
				// 关闭选点浮层
				moMapView.delSelPoint();
	
				mbInShake = true;
				if (moParks != null) {
					moParks.clear();
				}
				moMapView.getOverlays().remove(moRouteOverlay);
				moMapView.getOverlays().clear();
				moMapView.refresh();
				moSearchAddress = null;
				mbLoadingParks = false;
	
				moShakeProgress = ProgressDialog.show(this, "提示", "正在获取" + String.valueOf((int) (moCurDistance * 1000)) + "米内的检测站信息...",
						true, false);
				moShakeProgress.show();
	
				new Thread() {
					@Override
					public void run() {
						// The thread reads moCurPoint once; it was set together with the non-zero
						// moLat and moLon checked above, so a fix has already arrived.
						Message loMsg = new Message();
						GeoPoint loGeoPoint = moCurPoint;
						Log.d("myDebug", "摇一摇定位" + loGeoPoint.getLatitudeE6() + "-----" + loGeoPoint.getLongitudeE6());
						// Nulling the list first means a failed request leaves moParks null, which
						// the paths checking for null treat as no data.
						moParks = null;
						try {
							moMapView.getController().animateTo(loGeoPoint);
							AppContext ac = (AppContext) getApplication();
	
							Origina origina = ac.getOrigina((double) loGeoPoint.getLongitudeE6() / 1e6, (double) loGeoPoint.getLatitudeE6() / 1e6,
									moCurDistance);
	
							moParks = origina.getOriginas();
	
							Log.d("myDebug", "摇一摇获取数据：" + moParks.size());
							Log.d("myDebug", "摇一摇范围：" + moCurDistance);
							loMsg.what = 2;
						} catch (Exception e) {
							Bundle loData = new Bundle();
							loData.putString("msg", e.toString());
	
							loMsg.what = 3;
							loMsg.setData(loData);
						}
	
						moHandler.sendMessage(loMsg);
					}
				}.start();
			}
		}
	}

	/**
	 * Builds a new station overlay from moParks and adds it above the others, then moves the
	 * location overlay to the top. Returns without drawing when the list is null.
	 */
	private void setParkLocs() {
		if (moParks == null)
			return;

		Drawable loMark = getResources().getDrawable(R.drawable.ic_origina_read);
		Drawable loMark1 = getResources().getDrawable(R.drawable.ic_origina);
		Drawable loMark2 = getResources().getDrawable(R.drawable.ic_one_card);

		moParksOverlay = new ParksOverlay(loMark, moMapView);
		for (int i = 0; i < moParks.size(); ++i) {
			Map<String, String> loPark = moParks.get(i);
			// Stops at the first row missing lat or lng, so later rows are not drawn. Because rows
			// are never skipped, overlay index i is still row i, which ParksOverlay.onTap relies
			// on.
			if (StringUtils.isEmpty(loPark.get("lat")) || StringUtils.isEmpty(loPark.get("lng")))
				break;
			GeoPoint loP = new GeoPoint((int) (Double.parseDouble(loPark.get("lat")) * 1e6),
					(int) (Double.parseDouble(loPark.get("lng")) * 1e6));
			int liStatus = StringUtils.toInt(loPark.get("status"));
			OverlayItem loItem = new OverlayItem(loP, loPark.get("name"), loPark.get("tel"));
			// Status 0 uses the ic_origina_read marker, 1 uses ic_origina, and any other value,
			// including the find-me entry's "3", uses ic_one_card.
			if (liStatus == 0) {
				loItem.setMarker(loMark);
			} else if (liStatus == 1) {
				loItem.setMarker(loMark1);
			} else {
				loItem.setMarker(loMark2);
			}
			moParksOverlay.addItem(loItem);
		}
		moMapView.getOverlays().add(moParksOverlay);
		if (moLocOverlay != null) {
			moMapView.getOverlays().remove(moLocOverlay);
			moMapView.getOverlays().add(moLocOverlay); // 放到定位图层和检测站图层上面
		}
		moMapView.refresh();
	}

	/**
	 * Returns a copy of the ic_one_card image with the given text drawn on it, or null for null
	 * text. Position and size depend on the text length; for a 70×70 image: 1 char at x 18.4, y 34
	 * with size 35; 2 chars at 12, 32, size 28; 3 chars at 8, 32, size 23; longer at 10, 40, size
	 * 40.
	 */
	private BitmapDrawable makeBitmapDrawable(String psPortNum) {
		if (psPortNum == null)
			return null;

		Bitmap loBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_one_card);
		Bitmap loNewBmp = Bitmap.createBitmap(loBmp.getWidth(), loBmp.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas loCanvas = new Canvas(loNewBmp);
		loCanvas.drawColor(Color.TRANSPARENT);

		Paint loPaint = new Paint();
		loPaint.setColor(Color.DKGRAY);

		float lfX;
		float lfY;
		int liTextSize;

		switch (psPortNum.length()) {
		case 1:
			lfX = loBmp.getWidth() / 3.8f;
			// h / 7 is integer division before the float multiply, so a height of 70 gives 10 ×
			// 3.4 = 34.
			lfY = loBmp.getHeight() / 7 * 3.4f;
			liTextSize = loBmp.getWidth() / 2;
			break;
		case 2:
			lfX = loBmp.getWidth() / 7 * 1.2f;
			lfY = loBmp.getHeight() / 7 * 3.2f;
			liTextSize = (int) (loBmp.getWidth() / 2.5f);
			break;
		case 3:
			lfX = loBmp.getWidth() / 8;
			lfY = loBmp.getHeight() / 8 * 4;
			liTextSize = loBmp.getWidth() / 3;
			break;
		default:
			lfX = loBmp.getWidth() / 7;
			lfY = loBmp.getHeight() / 7 * 4;
			liTextSize = 40;
		}

		loPaint.setTextSize(liTextSize);

		loCanvas.drawBitmap(loBmp, 0, 0, loPaint);
		loCanvas.drawText(psPortNum, lfX, lfY, loPaint);

		loCanvas.save(Canvas.ALL_SAVE_FLAG);
		loCanvas.restore();

		return new BitmapDrawable(getResources(), loNewBmp);
	}

	/*
	 * ==================================================
	 * 定位相关 ==================================================
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Fixes are dropped while the user is picking a map point, so the map and moCurPoint stay
		 * put during selection.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 地图选点时不处理新接收的位置
			if (location == null || moMapView.isSelectingPoint())
				return;

			// Each fix updates the instance location data, the public static copies read by shake
			// and share, and moCurPoint as a microdegree point.
			moLocData.latitude = location.getLatitude();
			moLocData.longitude = location.getLongitude();
			moLat = moLocData.latitude;
			moLon = moLocData.longitude;
			moAddress = location.getAddrStr();
			moLocData.direction = location.getDirection();

			moLocOverlay.setData(moLocData);
			moMapView.refresh();
			moCurPoint = new GeoPoint((int) (moLocData.latitude * 1e6), (int) (moLocData.longitude * 1e6));

			// 首次定位时加载附近检测站
			if (mbMoveToLoc)
				loadParkLocs(moCurPoint, 5.0f);
			// Cleared after the first fix even if that load was refused, e.g. with no network, so
			// the automatic 5 km load is tried only once.
			mbMoveToLoc = false;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/*
	 * ==================================================
	 * 检测站图层 ==================================================
	 */
	public class ParksOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Row of the most recently tapped station, read by gotoParkInfoActivity.
		 */
		private Map<String, String> moPark;

		public ParksOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		/**
		 * Looks up the tapped row in moParks by overlay index, publishes the list and the row
		 * through Cache for other screens, then opens the details.
		 */
		@Override
		protected boolean onTap(int index) {
			Cache.PARKS = moParks;
			moPark = moParks.get(index);
			Cache.SELECTED_PARK = moPark;
			gotoParkInfoActivity();
			super.onTap(index);
			return false;
		}

		private void gotoParkInfoActivity() {
			// Status "0" stations only show a toast; others open the info screen with the row's
			// fields copied into extras under the same key names.
			if(moPark.get("status").equals("0")) {
				Toast.makeText(OriginaHome.this, "该检测站暂不提供预约服务", Toast.LENGTH_SHORT).show();
			}else{
				Intent loIntent = new Intent();
				loIntent.setClass(OriginaHome.this, OriginaInfoActivity.class);
				loIntent.putExtra("name", moPark.get("name"));
				loIntent.putExtra("num", moPark.get("num"));
				loIntent.putExtra("phone", moPark.get("tel"));
				loIntent.putExtra("addess", moPark.get("addess"));
				loIntent.putExtra("checkid", moPark.get("checkid"));
				loIntent.putExtra("dist", moPark.get("dist"));
				loIntent.putExtra("lat", moPark.get("lat"));
				loIntent.putExtra("lng", moPark.get("lng"));
				OriginaHome.this.startActivity(loIntent);
			}
		}
	}

	public class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(Activity activity, MapView mapView) {
			super(activity, mapView);
		}

		/**
		 * Centers the tapped result, drops the current stations and loads new ones around it. The
		 * busy flag is reset first so the new load is not refused, and the tapped point is kept as
		 * moSearchAddress.
		 */
		@Override
		protected boolean onTap(int index) {
			// infos holds the list from the last search, indexed the same way as the overlay.
			MKPoiInfo info = infos.get(index);

			moMapView.getController().animateTo(info.pt);
			
			if (moParks != null)
				moParks.clear();
			mbLoadingParks = false;
			moMapView.getOverlays().remove(moParksOverlay);
			moMapView.refresh();
			loadParkLocs(info.pt, moCurDistance);
			moSearchAddress = info.pt;

			return super.onTap(index);
		}
	}

	/**
	 * 监听返回键，控制地图Overlay的移除
	 */
	@Override
	public void onBackPressed() {
		// If a route is shown, the first back press removes all overlays and redraws the stations
		// instead of closing; the method returns right after changing the list, so the loop never
		// continues over it. Without a route the screen finishes.
		for (Overlay overlay : moMapView.getOverlays()) {
			if (moRouteOverlay == overlay) {
				moMapView.getOverlays().remove(moRouteOverlay);
				moMapView.getOverlays().clear();
				setParkLocs();
				return;
			}
		}
		finish();
	}

	/**
	 * One listener serves the header more button and the two entries inside the more dialog,
	 * switching on the view id.
	 */
	private View.OnClickListener headMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent;
			switch (v.getId()) {
			case R.id.origina_head_more:
				// The more button toggles the dialog; onResume also dismisses it when returning
				// from another screen.
				if (moreDialog != null && moreDialog.isShowing()) {
					moreDialog.dismiss();
				} else {
					moreDialog.show();
				}

				break;
			case R.id.head_more_title: // 列表
				if (moParks == null || moParks.size() == 0) {
					Toast.makeText(OriginaHome.this, "没有数据，请搜索", Toast.LENGTH_SHORT).show();
				} else {
					Cache.PARKS = moParks;
					intent = new Intent();
					intent.setClass(OriginaHome.this, OriginaListActivity.class);
					OriginaHome.this.startActivity(intent);
				}
				break;
			// Same checks as the footer shake tab: refused while a shake runs, otherwise redraws
			// stop and the shake screen opens.
			case R.id.head_more_shake: // 摇一摇
				if (mbInShake) {
					Toast.makeText(OriginaHome.this, "上一次摇一摇还没有结束，请稍等！", Toast.LENGTH_SHORT).show();
				} else {
					mbThreadStop = true;
					intent = new Intent();
					intent.setClass(OriginaHome.this, ShakeOriginaActivity.class);

					OriginaHome.this.startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 共享按钮
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppContext aContext = (AppContext) getApplication();
			if (!aContext.isNetworkConnected()) {
				Toast.makeText(OriginaHome.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
			} else {
				// Sharing needs a stored user with a phone number; without one the user center
				// opens, and onResume rereads the user on return.
				if (mUsers == null || StringUtils.isEmpty(mUsers.getTel())) {
					Toast.makeText(OriginaHome.this, "您还没有注册，请先注册", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(OriginaHome.this, UserCenterActivity.class);
					OriginaHome.this.startActivity(intent);
				} else {
					mProgress = ProgressDialog.show(v.getContext(), null, "共享中···", true, true);
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (mProgress != null) {
								mProgress.dismiss();
								mProgress = null;
							}
							if (msg.what == 1) {
								Toast.makeText(OriginaHome.this, "共享当前位置成功", Toast.LENGTH_SHORT).show();
								mFindMe = (FindMe) msg.obj;
							} else if (msg.what == 0)
								Toast.makeText(OriginaHome.this, "共享当前位置失败", Toast.LENGTH_SHORT).show();
							else if (msg.what == -1) {
								((AppException) msg.obj).makeToast(OriginaHome.this);
							}
						}
					};
					// Sends the static position from the location listener with flag 1; before the
					// first fix both values are 0.
					loadShare(handler, OriginaHome.moLon, OriginaHome.moLat, mUsers.getTel(), 1);
				}
			}
		}
	};

	/**
	 * 搜索按钮
	 */
	private View.OnClickListener importAddressBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppContext aContext = (AppContext) getApplication();
			if (!aContext.isNetworkConnected())
				Toast.makeText(OriginaHome.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
			else {
				// Starts an in-city POI search for the typed address and clears the map right
				// away; the result arrives in onGetPoiResult, and no progress dialog is opened on
				// this path.
				final String msearchAddress = moEditAddress.getText().toString();
				if (StringUtils.isEmpty(msearchAddress)) {
					Toast.makeText(OriginaHome.this, "请输入搜索地址", Toast.LENGTH_SHORT).show();
				} else {

					// 搜索POI检索key
					moSearch.poiSearchInCity("西安", msearchAddress);
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					moMapView.getOverlays().remove(moRouteOverlay);
					moMapView.getOverlays().clear();
					moMapView.refresh();
					moSearchAddress = null;
					mbLoadingParks = false;
				}
			}
		}
	};
	/**
	 * 取消按钮
	 */
	private View.OnClickListener clearSearchBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 搜索地址不可见 定位布局可见
			moBtnFindMe.setVisibility(View.VISIBLE);
			// Hides the address bar, drops all stations, overlays and search state, then reloads 5
			// km around the current fix, waiting in loadParkLocs if no fix has arrived yet.
			moLayoutImportAddress.setVisibility(View.GONE);
			if (moParks != null)
				moParks.clear();
			moMapView.getOverlays().remove(moRouteOverlay);
			moMapView.getOverlays().clear();
			moMapView.refresh();
			moSearchAddress = null;
			mbLoadingParks = false;
			mbThreadStop = false;

			loadParkLocs(moCurPoint, 5.0f);

			moEditAddress.clearFocus();
		}
	};

}

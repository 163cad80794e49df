/*
 * Shows a map centred on the device's location, fetches nearby parking lots from a server and
 * marks each one with an icon that shows an estimated count of free spaces. Location fixes from
 * the LocationClient listener update moCurPoint. The first fix calls loadParkLocs, whose worker
 * thread calls getParkData and posts the list to moHandler; the handler swaps it into moParks and
 * calls setParkLocs to build a ParksOverlay. A timer thread polls free-space counts every five
 * seconds while mbThreadStop is false, and the handler redraws the numbered icons. POI and
 * driving-route searches go through MKSearch, whose listener redraws the map. The footer tabs
 * switch between the search menu, shake, list, offline map and find-me modes. Static Cache flags
 * carry state between these modes and the other screens.
 */
package com.mirivio.park_car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mirivio.park_car.adapter.ImageAdapter;
import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.bean.FindMe;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.lib.Business;
import com.mirivio.park_car.lib.Cache;
import com.mirivio.park_car.lib.Consts;
import com.mirivio.park_car.lib.Helper;
import com.mirivio.park_car.lib.MyMapView;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;
import com.mirivio.park_car.tool.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * The anonymous Handler subclasses below are created on the main thread and bound to its looper,
 * so lint's handler-leak warning is suppressed for the whole class.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {

	/**
	 * Created in initWidgets and registered on moLocClient; fixes arrive every scan span set in
	 * the location options.
	 */
	public MyLocationListener moLocListener; // 定位监听
	private LocationClient moLocClient; // 定位对象
	private LocationData moLocData; // 定位数据
	private BDNotifyListener moNotifier; // 提醒监听
	
	private LinearLayout moLayoutShake, moLayoutParkMoney; // 底部选项内容布局
	private LinearLayout moLayoutSearch,moLayoutList,moLayoutOfflineMap,moLayoutFindMe;
	private Button moBtnFindMe, moBtnZoomIn,moBtnZoomOut,moBtnCancel,moBtnOk;
	private ImageView moImgSearch, moImgShake,moImgParkMoney,moImgFindMe;
	private ImageView moImgList,moImgOfflineMap; // 底部选项图片
	private TextView moTextSearch,moTextList,moTextOfflineMap,moTextFindMe;
	private TextView moTextShake,moTextParkMoney; // 底部选项标题
	
	private LinearLayout moLayoutImportAddress; // 结果列表地址搜索布局
	private EditText moEditAddress; // 地址编辑框
	private TextView moHeadShare; // 头部右上角菜单项
	private EditText moHeadEditText; // 头部搜索框
	private ImageView moHeadSearch; // 头部搜索按钮
	private ImageView moHeadUserCenter; // 头部用户按钮
	private ImageView moHeadBack; // 头部返回按钮
	/**
	 * Public statics that mirror the last accepted fix. 0.0 means no fix yet, which shakePark
	 * checks before it searches; headShareHandle sends these values to the server.
	 */
	public static double moLat=0.0, moLon=0.0; // 当前位置经纬度
	public static String moAddress; // 当前位置文字描述
	public static BDLocation myLocation; // 当前位置对象(不可序列化)

	
	/**
	 * Filled by getUserInfo from locally stored data; headShareHandle reads its phone number, so
	 * it must be set before that call.
	 */
	private Users mUsers =null;	
	/**
	 * Last result from a share or find-me request; findMeSearch reads its coordinates and phone
	 * number to place a single marker.
	 */
	private FindMe mFindMe=null;
	
	private ViewFlow viewFlow;
	/**
	 * Image entries for the scrolling banner; replaced by the advert's list when the banner
	 * request returns code 1.
	 */
	private List<Map<String, String>> mImageSwitchList=new ArrayList<Map<String,String>>();
	private FrameLayout mADlayout;
	private Advert advert=null;
	
	/**
	 * True until the first accepted location fix; only that fix recentres the map and triggers a 5
	 * km park load, and later fixes only move the location marker.
	 */
	private boolean mbMoveToLoc=true; // 是否移动到定位位置

	/**
	 * Shared with the timer thread, which takes one reference per round. Handler case 0 and
	 * shakePark replace the reference, so a round that started on the old list can tell the list
	 * changed by comparing references.
	 */
	private volatile List<Map<String, String>> moParks=new ArrayList<Map<String,String>>(); // 周边停车场信息，载入的结果在界面线程换入
	private ProgressDialog mProgress;	
	/**
	 * Set while a loadParkLocs worker runs; a second load request is refused with a toast until
	 * the worker clears it.
	 */
	private boolean mbLoadingParks; // 是否正在加载地图信息
	/**
	 * Pauses the timer thread while true. Loads, point selection, shake and find-me set it;
	 * completed loads and leaving those modes clear it.
	 */
	private boolean mbThreadStop; // 是否停止加载地图线程
	/**
	 * True while a shake search is pending; the shake tab refuses a new shake and onResume skips
	 * redrawing parks while it is set.
	 */
	private boolean mbInShake; // 是否在摇一摇
	private AlertDialog moMenu; // 菜单
	private AlertDialog moSubMenu; // 二级菜单
	private MyMapView moMapView; // 地图
	private MapController moMapCtrl; // 地图控制
	private Thread moTimerThread; // 车位信息更新定时器
	/**
	 * Search radius in kilometres, so 0.5 means 500 m; the shake messages multiply it by 1000 to
	 * show metres.
	 */
	private float moCurDistance; // 当前搜索范围
	private BMapManager moMapManager;

	/**
	 * Last accepted fix in microdegrees; null until the first fix, and loadParkLocs waits for it
	 * when given a null point.
	 */
	private GeoPoint moCurPoint; // 当前GPS位置
	
	private MyLocationOverlay moLocOverlay; // 定位图层
	private ParksOverlay moParksOverlay; // 停车场图层
	private RouteOverlay moRouteOverlay; // 路线图层
	
	private InputMethodManager imm;
	
	/**
	 * Set when a POI marker is tapped; the distance menu uses it as the search centre when no map
	 * point is selected, and point selection is refused while it is set.
	 */
	private GeoPoint moSearchAddress = null; // 搜索的地址对应的经纬度

	/**
	 * Set by the header search; when true, an empty park result leaves the map's overlays in place
	 * instead of resetting them.
	 */
	private boolean mbIsSearchAdd=false; //是否是搜索地址
	private boolean mbIsFindMe;
	
	private MyPoiOverlay myPoiOverlay;
	/**
	 * POI list from the last search; MyPoiOverlay.onTap indexes into it with the tapped item's
	 * position.
	 */
	private ArrayList<MKPoiInfo> infos;
	private ProgressDialog moShakeProgress; // 摇一摇搜索的时候使用
	private ProgressDialog moDownOfflineMapProgress; // 离线地图下载进度条
	private Handler moHandler; // 消息Handle
	private MKSearch moSearch; // 地图搜索对象
	private MKOfflineMap moOfflineMap;
	
	private Button moBtnAddress;//地址搜索按钮
	private Button moBtnClearSearch;//清空按钮
	/**
	 * Opened on demand from the "park_car_set" preferences file, whose "isRegistered" flag gates
	 * sharing and parking payment.
	 */
	private SharedPreferences pref = null;
	/** 地址搜索 */
	private View.OnClickListener importAddressBtnListener = new View.OnClickListener() {
		/** 点击地址搜索按钮 */
		public void onClick(View poView) {
			// Every network action in this class first checks AppContext.isNetworkConnected and
			// only shows a toast when offline.
			AppContext appContext = (AppContext) getApplication();
	        if (!appContext.isNetworkConnected()){
	        	Toast.makeText(MainActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
	        }
	        else{
		        	String lsAddress = moEditAddress.getText().toString();
		        	if (StringUtils.isEmpty(lsAddress)) {
						Toast.makeText(MainActivity.this, "请输入搜索地址", Toast.LENGTH_SHORT).show();
					}
		        	else {
		        		// The result arrives asynchronously in onGetPoiResult, which draws the
		        		// POIs and may load parks; the search is always run in a fixed city.
		        		moSearch.poiSearchInCity("西安", lsAddress);
						imm.hideSoftInputFromWindow(poView.getWindowToken(), 0);
						moMapView.getOverlays().remove(moRouteOverlay);
						moMapView.getOverlays().clear();
						moMapView.refresh();
						// Clearing these lets the next loadParkLocs run and makes the current
						// location the fallback search centre again.
						moSearchAddress = null;
						mbLoadingParks = false;
					}
	        }
		}
	};
	
	/**
	 * Leaves address-search mode: shows the locate button again, hides the address bar, drops all
	 * markers and the route, and reloads parks around the device.
	 */
	private View.OnClickListener clearSearchBtnListener=new View.OnClickListener() {
		
		public void onClick(View v) {
			moBtnFindMe.setVisibility(View.VISIBLE);
			moLayoutImportAddress.setVisibility(View.GONE);
			if (moParks != null) {
				moParks.clear();
			}
			moMapView.getOverlays().remove(moRouteOverlay);
			moMapView.getOverlays().clear();
			moMapView.refresh();
			moSearchAddress = null;
			mbLoadingParks = false;
			// Lets the timer run again, although loadParkLocs immediately pauses it until its
			// result arrives.
			mbThreadStop = false;
			
			// A 5 km radius is used here, not moCurDistance; if moCurPoint is still null the load
			// thread waits for the first fix.
			loadParkLocs(moCurPoint, 5.0f);
			moEditAddress.clearFocus();
			
		}
	};
	
	/**
	 * Sharing the device's position needs both a network and a registered user; unregistered users
	 * are sent to the user centre, others go through getUserInfo and then headShareHandle.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			AppContext appContext = (AppContext) getApplication();
	        if (!appContext.isNetworkConnected()){
	        	Toast.makeText(MainActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
	        }
	        else{
				pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
				boolean isRegistered = pref.getBoolean("isRegistered", false);
				if(!isRegistered){
					Toast.makeText(MainActivity.this, "请您先注册才可以使用", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(MainActivity.this,UserCenterActivity.class);
					startActivity(intent);
				}else{
					getUserInfo();
				}
	        }
		}
	};
	
	private View.OnClickListener headUserClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// While a map point is being picked, screen changes are refused so the selection
			// overlay and its popup stay consistent.
			if(moMapView.isSelectingPoint()){
				Toast.makeText(MainActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
			}
			else{
			Intent intent = new Intent(MainActivity.this,UserCenterActivity.class);
			startActivity(intent);
			}
		}
	};
	/**
	 * One search box serves two modes; the find-me tab's image state tells which one is active.
	 */
	private View.OnClickListener headSearchListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			AppContext appContext = (AppContext) getApplication();
	        if (!appContext.isNetworkConnected()){
	        	Toast.makeText(MainActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
	        }
	        else if(moMapView.isSelectingPoint()){
				Toast.makeText(MainActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
			}
	        else{
	        	//判断现在的状态是查找停车场还是人找人
	        	//查找停车场时调用搜索停车场事件
	        	if (moImgFindMe.isEnabled()){
		        	mbIsSearchAdd=true;
		        	String lsAddress = moHeadEditText.getText().toString();
		        	if (StringUtils.isEmpty(lsAddress)) {
						Toast.makeText(MainActivity.this, "请输入搜索地址", Toast.LENGTH_SHORT).show();
					}
		        	else {
		        		moSearch.poiSearchInCity("西安", lsAddress);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        	// Dismissed by onGetPoiResult once the search returns.
		        	mProgress = ProgressDialog.show(v.getContext(), null, "搜索中···",true, true);
					}
	        	}else{//查找人找人时调用搜索他人位置事件
	        		String tel = moHeadEditText.getText().toString();
		        	if (StringUtils.isEmpty(tel)) {
						Toast.makeText(MainActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					}
		        	else{
		        		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        		// Dismissed by findMeSearch's handler when the lookup returns.
		        		mProgress = ProgressDialog.show(v.getContext(), null, "搜索中···",true, true);
		        		findMeSearch(tel);
		        	}
	        	}
	        }
		}
	};
	
	
	/**
	 * Receives fixes from moLocClient; fixes that come in while the user picks a map point are
	 * ignored so the map does not jump.
	 */
	public class MyLocationListener implements BDLocationListener {
		/** 接收位置信息 */
		public void onReceiveLocation(BDLocation poLocation) {
			if (poLocation != null && !moMapView.isSelectingPoint()) {
				myLocation = poLocation;
				moLocData.latitude = poLocation.getLatitude();
				moLocData.longitude = poLocation.getLongitude();
				moLat = moLocData.latitude;
				moLon = moLocData.longitude;
				moAddress = poLocation.getAddrStr();
				moLocData.direction = poLocation.getDirection();
				moLocOverlay.setData(moLocData);
				moMapView.refresh();
				// Degrees are scaled to integer microdegrees for GeoPoint, e.g. 34.259378 becomes
				// 34259378; the cast truncates below one microdegree.
				moCurPoint = new GeoPoint((int) (moLocData.latitude * 1e6),(int) (moLocData.longitude * 1e6));
				if (mbMoveToLoc) {
					moMapCtrl.animateTo(moCurPoint,null);
					loadParkLocs(moCurPoint, 5.0f);
				}
				// Cleared after the first accepted fix whether or not it moved the map, so later
				// fixes never reload parks on their own.
				mbMoveToLoc = false;
			}
		}

		/**
		 * POI callbacks from the location service are not used.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * Startup order matters: the map manager exists before the layout is inflated, the handler
	 * before any thread can post to it, and the widgets, location client and search object before
	 * the timer starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 地图初始化 */
		AppContext app = (AppContext)this.getApplication();
        // One BMapManager is kept on the application object and reused when this activity is
        // recreated; initSearch also passes it to MKSearch.
        if (app.mBMapManager == null) {
        	app.mBMapManager = new BMapManager(getApplicationContext());
        	app.mBMapManager.init(new AppContext.MyGeneralListener());
        }
        setContentView(R.layout.activity_main);
        Log.d("myDebug", "停车位正常启动");
        // Must come before the timer thread and loaders start, because they send their results to
        // moHandler.
        setHandler(); // 设置消息Handle
		initWidgets(); // 初始化所有控件
		showTermsOfServiceDlgAtFirst();//第一次进入显示服务条款
		initSearch(); // 初始化搜索组件
		setEventListeners(); // 设置事件监听
		// initWidgets left mbThreadStop true, so the timer idles until a park load finishes and
		// handler case 0 clears the flag.
		startTimerThread(); // 启动定时器线程
		initImageSwitchData();//滚动广告实例化		
	}
	@Override
	protected void onDestroy() {
		Log.d("myDebug", "停车位非正常启动onDestroy");
		if (moShakeProgress != null) {
			moShakeProgress.dismiss();
			moShakeProgress = null;
		}
		if (mProgress !=null){
			mProgress.dismiss();
			mProgress = null;
		}
		moLocClient.stop();
		moSearch.destory();
		moTimerThread.interrupt();
		moMapView.destroy();
		super.onDestroy();
	}
	

	@Override
	protected void onPause() {
		Log.d("myDebug", "停车位非正常启动onPause");
		moMapView.onPause();
		moLocClient.stop();
		mbThreadStop = true;
		super.onPause();
	}
	@Override
	protected void onResume() {
		Log.d("myDebug", "停车位非正常启动onResume");
		// The timer stays paused unless the last branch below applies; otherwise a later load or
		// handler message resumes it.
		mbThreadStop = true;
		moMapView.onResume();
		moLocClient.start();
		//从某停车场点击导航进入地图界面
		if(Cache.NAVIGATE){
			Cache.NAVIGATE=false;
			// The target's coordinates are read as strings, so SELECTED_PARK must hold "lat" and
			// "lng".
			driveTo(Cache.SELECTED_PARK);
			Cache.SELECTED_PARK = null;
		}
		//摇一摇重新更新停车位信息
		else if (Cache.SHAKE) {
			shakePark();
			Log.d("myDebug", "调用摇一摇方法成功");
		}
		else if (moParksOverlay != null &&
				moParks != null  &&
				!Cache.NAVIGATING&&
				!Cache.FIND_ME){
			mbThreadStop = false;
		}
		// Markers are redrawn from moParks unless a route, a find-me result or a pending shake
		// owns the map.
		if (!Cache.NAVIGATING&&
				!Cache.FIND_ME&&
				(!mbInShake)){
			setParkLocs();
		}
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		moMapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		moMapView.onRestoreInstanceState(savedInstanceState);
	}
	/** 路径规划 */
	private void driveTo(Map<String, String> poTarget) {
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = moCurPoint;
		MKPlanNode enNode = new MKPlanNode();
		if(Cache.FIND_ME){
			enNode.pt = new GeoPoint((int) (Double.parseDouble(poTarget.get("lat")) * 1e6),
					(int) (Double.parseDouble(poTarget.get("lng")) * 1e6));
		}else{
			enNode.pt = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int) (Double.parseDouble(poTarget.get("lat")) * 1e6),
					(int) (Double.parseDouble(poTarget.get("lng")) * 1e6)));
			Log.d("myDebug","zjs路线规划"+(Double.parseDouble(poTarget.get("lat")) )*1e6+","+(Double.parseDouble(poTarget.get("lng")) )*1e6);
		}
		
		// Both ends are searched within the same fixed city.
		moSearch.drivingSearch("西安", stNode, "西安", enNode);
	}
	
	/** 初始化所有控件 */
	private void initWidgets() {
		// getParkData posts through this client, so it must exist before any park load starts.
		fh=new FinalHttp();
		moLayoutSearch = (LinearLayout) findViewById(R.id.main_layout_search);
		moLayoutOfflineMap = (LinearLayout) findViewById(R.id.main_layout_offline_map);
		moLayoutParkMoney = (LinearLayout) findViewById(R.id.main_layout_park_money);
		moLayoutShake = (LinearLayout) findViewById(R.id.main_layout_shake);
		moLayoutList = (LinearLayout) findViewById(R.id.main_layout_list);
		moLayoutFindMe = (LinearLayout) findViewById(R.id.main_layout_findme);
		moBtnFindMe = (Button) findViewById(R.id.main_btn_find_me);
		moBtnZoomIn = (Button) findViewById(R.id.main_btn_zoom_in);
		moBtnZoomOut = (Button) findViewById(R.id.main_btn_zoom_out);
		moBtnCancel = (Button) findViewById(R.id.main_btn_cancel);
		moBtnOk = (Button) findViewById(R.id.main_btn_ok);
		moImgSearch = (ImageView) findViewById(R.id.main_img_search);
		moImgList = (ImageView) findViewById(R.id.main_img_list);
		moImgOfflineMap = (ImageView) findViewById(R.id.main_img_offline_map);
		moImgParkMoney = (ImageView) findViewById(R.id.main_img_park_money);
		moImgShake = (ImageView) findViewById(R.id.main_img_shake);
		moImgFindMe=(ImageView)findViewById(R.id.main_img_findme);
		moTextSearch = (TextView) findViewById(R.id.main_text_search);
		moTextList = (TextView) findViewById(R.id.main_text_list);
		moTextOfflineMap = (TextView) findViewById(R.id.main_text_offline_map);
		moTextParkMoney = (TextView) findViewById(R.id.main_text_park_money);
		moTextShake = (TextView) findViewById(R.id.main_text_shake);
		moTextFindMe=(TextView)findViewById(R.id.main_text_findme);
		imm= (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		moLayoutImportAddress = (LinearLayout) findViewById(R.id.main_layout_import_address);
		moEditAddress = (EditText) findViewById(R.id.main_edit_import_address);
		moBtnAddress = (Button) findViewById(R.id.main_btn_import_address);
		moBtnClearSearch=(Button) findViewById(R.id.main_btn_clear_search);
		moBtnAddress.setOnClickListener(importAddressBtnListener); // 绑定地址搜索事件
		moBtnClearSearch.setOnClickListener(clearSearchBtnListener);
		
		
		mADlayout=(FrameLayout)findViewById(R.id.framelayout);
	
		moHeadEditText=(EditText) findViewById(R.id.main_head_edit);
		moHeadSearch=(ImageView) findViewById(R.id.main_head_search);
		moHeadUserCenter=(ImageView)findViewById(R.id.main_head_usercenter);
		moHeadBack = (ImageView) findViewById(R.id.main_head_back);
		moHeadBack.setOnClickListener(UIHelper.finish(this));
		moHeadShare = (TextView) findViewById(R.id.main_head_share);
		moHeadShare.setOnClickListener(shareClickListener);
		moHeadUserCenter.setOnClickListener(headUserClickListener);
		moHeadSearch.setOnClickListener(headSearchListener);
		// The share item in the header is shown only while the find-me tab is active; footerSwitch
		// keeps it in step later.
		if(moImgFindMe.isEnabled()){
			moHeadShare.setVisibility(View.GONE);
		}
		else{
			moHeadShare.setVisibility(View.VISIBLE);
		}
		/** 成员变量赋值 */
		moMenu = null;
		// Starting state: no parks, the timer paused, no load running and a 500 m radius.
		moParks.clear();
		mbThreadStop = true;
		mbLoadingParks = false;
		moTimerThread = null;
		moCurDistance = 0.5f;
		/** 初始化地图控件 */
		moMapView = (MyMapView) findViewById(R.id.map_view);
		moMapView.setActivity(this);
		moMapView.setBuiltInZoomControls(false); // 关闭内置缩放控件
		moMapView.setDoubleClickZooming(true); // 开启双击放大缩小
		moMapView.setSatellite(false); // 关闭卫星地图
		moMapView.setTraffic(false);
		moMapCtrl = moMapView.getController(); // 得到地图控制器
		/** 初始化定位控件 */
		moLocClient = new LocationClient(getApplicationContext());
		moLocData = new LocationData();
		moLocListener = new MyLocationListener();
		moLocClient.registerLocationListener(moLocListener);
		/** 初始化提醒控件 */
		mbInShake = false;
		mbIsFindMe=false;
		// Registers a 3000 m proximity notification around a fixed point; its callback does
		// nothing.
		moNotifier = new BDNotifyListener() { // 位置提醒，不做处理
			@Override
			public void onNotify(BDLocation poLoc, float pfDistance) {
			}
		};
		// 纬度在前
		moNotifier.SetNotifyLocation(34.259378, 108.955622, 3000,"bd09ll"); // 设置提醒位置
		moLocClient.registerNotify(moNotifier); // 注册位置提醒
		LocationClientOption loOption = new LocationClientOption();
		// High-accuracy mode with GPS, coordinates returned in bd09ll to match the map, an 8000 ms
		// update interval, and street address and heading included.
		loOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度模式
		loOption.setOpenGps(true); // 打开GPS定位
		loOption.setCoorType("bd09ll"); // 按 百度经纬度进行返回
		loOption.setScanSpan(8000); // 设置刷新时间,单位 毫秒
		loOption.setIsNeedAddress(true); // 反向地理编码(可以根据这个知道自己位于哪个街道、城市)
		loOption.setNeedDeviceDirect(true);
		moLocClient.setLocOption(loOption); // 设置定位参数
		moLocClient.start(); // 开始定位
		// Asks for a fix at once rather than waiting for the first interval.
		if (moLocClient != null && moLocClient.isStarted()) {
			moLocClient.requestLocation(); // 请求定位信息
		}
		/** 设置地图缩放等级和中心位置 */
		moMapCtrl.setZoom(16);
		moMapCtrl.enableClick(true);
		moMapCtrl.setCenter(new GeoPoint(34259378, 108955622));
		/** 设置定位图层 */
		moLocOverlay = new MyLocationOverlay(moMapView);
		moLocOverlay.setData(moLocData);
		moLocOverlay.enableCompass(); // 设置罗盘图标使能
		/** 初始化离线地图 */
		moOfflineMap = new MKOfflineMap();
		moOfflineMap.init(moMapCtrl,new MKOfflineMapListener() {
			// Only download-progress events are handled. The update's ratio is a 0–100 percentage;
			// at 100 the dialog closes and the user is told to restart the app.
			public void onGetOfflineMapState(int piType, int piState) {
				switch (piType) {
				case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: // 下载进度更新
					MKOLUpdateElement loUpdate = moOfflineMap.getUpdateInfo(piState);
					//处理下载进度更新提示
					if (loUpdate != null) {
						if (moDownOfflineMapProgress != null) {
							moDownOfflineMapProgress.setProgress(loUpdate.ratio);
						}
						if (loUpdate.ratio == 100 && moDownOfflineMapProgress != null) {
							moDownOfflineMapProgress.dismiss();
							moDownOfflineMapProgress = null;
							AlertDialog.Builder loBuilder = new AlertDialog.Builder(MainActivity.this);
							loBuilder.setMessage("离线地图包下载完毕，请您手动重启本应用，以使离线包生效");
							loBuilder.setPositiveButton("确定", null);
							loBuilder.setTitle("提示");
							loBuilder.create().show();
						}
					}
					break;
				default:
					break;
				}
			}
		});
		moOfflineMap.scan(true);
		// The location layer is added last; later code removes and re-adds it after other overlays
		// so it stays on top.
		moMapView.getOverlays().add(moLocOverlay); // 添加定位层
		moMapView.refresh(); // 让地图更新定位经纬度
	}
	/**
	 * Checks for a new app version only when a network is available.
	 */
	private void checkUpdate() {
		AppContext ac = (AppContext)getApplication();
		if (ac.isNetworkConnected()){
			UpdateManager.getUpdateManager().checkAppUpdate(MainActivity.this, false);
		}
	}
	/**
	 * 初始化滚动广告资源
	 */
	private void initImageSwitch(){
		Log.d("myDebug","测试滚动广告资源传递:"+mImageSwitchList.size());
		viewFlow=(ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(this,mImageSwitchList,advert));
		viewFlow.setmSideBuffer(mImageSwitchList.size());//设置缓存区域
		viewFlow.setFlowIndicator((CircleFlowIndicator) findViewById(R.id.viewflowindic));
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3*1000);//设置初始位置
		viewFlow.startAutoFlowTimer();//开始自动滚动
	}
	
	/**
	 * 初始化从服务器获取滚动广告内容
	 */
	private void initImageSwitchData(){
		// Handles the banner request's result: code 1 with images shows the banner, an empty list
		// or code 0 hides it, and -1 carries an AppException that shows its own toast.
		final Handler loHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.what==1){
					advert=(Advert)msg.obj;
					mImageSwitchList=advert.getAdPicList();
					mADlayout.setVisibility(View.VISIBLE);
					if(mImageSwitchList.size()==0){
						mADlayout.setVisibility(View.GONE);
					}
					else{
					initImageSwitch();
					}
				}
				else if(msg.what==-1){
					Log.d("myDebug", "首页广告Handler失败");
					((AppException)msg.obj).makeToast(MainActivity.this);
				}
				// Not chained to the checks above, but msg.what can match only one of them.
				if(msg.what==0){
					mADlayout.setVisibility(View.GONE);
				}			    
			}
		};
		loadImageSwitch(loHandler);
	}
	
	/**
	 * 从服务器获取图片集合
	 * @param handler
	 */
	private void loadImageSwitch(final Handler handler){
		AppContext appContext=(AppContext) getApplication();
		if(!appContext.isNetworkConnected()){
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		}
		else{
			// The request runs off the main thread; its result comes back through the handler so
			// views are only touched on the UI thread.
			new Thread(){
				public void run(){
					AppContext ac=(AppContext)getApplication();
					Message msg=new Message();
					try{
						Advert loAdvert=ac.getAdvert(22, 22, 3);
						// The server's result code becomes msg.what, so the handler branches on it
						// directly; exceptions are mapped to -1.
						msg.what=loAdvert.getCode();
						msg.obj=loAdvert;
						Log.d("myDebug", "线程加载滚动广告成功"+msg.what);
					}catch(AppException e){
						e.printStackTrace();
						msg.what=-1;
						msg.obj=e;
						Log.d("myDebug", "线程加载滚动广告失败"+msg.what);
					}
					handler.sendMessage(msg);	
				}
			}.start();
		}
	}


	/**
	 * 执行分享操作
	 */
	private void headShareHandle(){
		mProgress = ProgressDialog.show(this, null, "共享中···", true, true);
		final Handler loHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress =null;
				}
				
				if (msg.what == 1) {
						Toast.makeText(MainActivity.this, "共享当前位置成功", Toast.LENGTH_SHORT).show();
						mFindMe = (FindMe) msg.obj;
				}
				else if(msg.what==0){
					Toast.makeText(MainActivity.this, "共享当前位置失败", Toast.LENGTH_SHORT).show();
				}
				else if (msg.what == -1) {
					((AppException)msg.obj).makeToast(MainActivity.this);
				}
			}
		};
		// mUsers must already be loaded; getUserInfo calls this only after the stored user is
		// read. The final 1 is passed on to AppContext.findMe, where findMeSearch passes 0.
		loadShare(loHandler,moLon,moLat,mUsers.getTel(),1);
	}
	
	/**
	 * tel查找操作
	 */
	private void findMeSearch(final String tel){
		final Handler loHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress =null;
				}
				
				if (msg.what == 1) {
					
					mFindMe = (FindMe) msg.obj;
					// A success code with either coordinate empty is still treated as a failure to
					// get a position.
					if(StringUtils.isEmpty(mFindMe.getLng())||StringUtils.isEmpty(mFindMe.getLat())){
						Toast.makeText(MainActivity.this, "获取位置失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MainActivity.this, "获取位置成功", Toast.LENGTH_SHORT).show();
				        moMapView.delSelPoint();
						mbInShake = false;
						Cache.NAVIGATING = false;
						if (moParks != null) {
							moParks.clear();
						}
						moMapView.getOverlays().remove(moRouteOverlay);
						moMapView.getOverlays().clear();//清除所有图层覆盖物
						moMapView.refresh(); // 刷新地图显示
						moSearchAddress = null;
						mbLoadingParks = false;
						
						double share_lat=Double.parseDouble( mFindMe.getLat());
						double share_lng=Double.parseDouble( mFindMe.getLng());
						
						// The entry uses "flat" "3", which setParkLocs draws with its coordinates
						// as received and with the phone number as the item snippet.
						Map<String, String> map = new HashMap<String, String>();
						map.put("lng", mFindMe.getLng());
						map.put("lat", mFindMe.getLat());
						map.put("tel", mFindMe.getTel());
						map.put("name", "人找人");
						map.put("short-name", "人找人");
						map.put("flat", "3");
						moParks.clear();
						moParks.add(map);
						
						Log.d("myDebug", "handle测试定位：" + mFindMe.getLng() +","+mFindMe.getLat());
						setParkLocs(); // 在地图上标示停车场位置
						// Centres on the shared point using the same microdegree scaling as the
						// location listener.
						moMapView.getController().animateTo(new GeoPoint((int)(share_lat *1E6), (int)(share_lng *1E6)));
					}
					
				}
				else if(msg.what==0){
					Toast.makeText(MainActivity.this, "获取位置失败", Toast.LENGTH_SHORT).show();
				}
				else if (msg.what == -1) {
					((AppException)msg.obj).makeToast(MainActivity.this);
				}
			}
		};
		loadShare(loHandler,moLon,moLat,tel,0);
	}

	/**
	 * 线程加载数据
	 * @param handler
	 */
	private void loadShare(final Handler handler,final double lng,final double lat,final String tel,final int flat){
		AppContext appContext=(AppContext) getApplication();
		if(!appContext.isNetworkConnected()){
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		}
		else{
			new Thread(){
				public void run(){
					AppContext ac=(AppContext)getApplication();
					Message msg=new Message();
						// Clears the park-load flag from the worker thread before the request
						// runs.
						mbLoadingParks = false;
					try{
						FindMe loFindMe=ac.findMe(lng, lat, tel,flat);
						Log.d("myDebug", "测试定位："+lng+","+lat);
						msg.what=loFindMe.getCode();
						msg.obj=loFindMe;
					}catch(AppException e){
						e.printStackTrace();
						msg.what=-1;
						msg.obj=e;
					}
					handler.sendMessage(msg);	
				}
			}.start();
		}
	}
	
	/**
	 * 读取用户信息，成功后共享当前位置；未注册时进入用户中心
	 */
	private void getUserInfo() {
		final Handler loHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Code 1 means a stored user was found, so sharing can proceed at once.
				if (msg.what == 1) {
					mUsers = (Users) msg.obj;
					headShareHandle();
				} else if (msg.what == -1) {
					pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
					boolean isRegistered = pref.getBoolean("isRegistered", false);
					if(!isRegistered){
						Toast.makeText(MainActivity.this, "请您先注册才可以使用", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(MainActivity.this,UserCenterActivity.class);
						startActivity(intent);
					}
				}
			}
		};
		readUserInfo(loHandler);		
	}
	


	
	/**
	 * 读取保存在本地的用户信息
	 * @param handler
	 */
	private void readUserInfo(final Handler handler){
		// Reads the object stored under "userinfo" through AppContext on a worker thread; a
		// non-null result is posted with code 1, null with -1.
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				Users user=(Users)ac.readObject("userinfo");
				if(user!=null){
					msg.what = 1;
					msg.obj=user;
				}
				else{
					msg.what=-1;
					msg.obj=user;
				}	
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 在后台下载西安地图
	 */
	private void downOfflineMap() {
		ArrayList<MKOLSearchRecord> lpRecords = moOfflineMap.searchCity("西安");
		if (lpRecords != null && lpRecords.size() == 1) {
			if (!moOfflineMap.start(lpRecords.get(0).cityID)) {
				moDownOfflineMapProgress.dismiss();
				Toast.makeText(this, "下载西安的离线地图失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			moDownOfflineMapProgress.dismiss();
			Toast.makeText(this, "未找到西安的离线地图", Toast.LENGTH_SHORT).show();
		}
	}
	/** 初始化搜索菜单 */
	private void inflateSearchMenu() {
		// The menu is a plain AlertDialog placed as a bar at the bottom left, 60 dp up from the
		// bottom edge, with no dimming of the map.
		moMenu = new AlertDialog.Builder(this).create();
		// 显示在下面的对话框
		WindowManager.LayoutParams loParams = new WindowManager.LayoutParams();
		loParams.gravity = Gravity.BOTTOM|Gravity.LEFT;                // 对话框水平靠左并且垂直靠下
		loParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		loParams.dimAmount = 0.0f;                                     // 设置变暗光暗为0
		
		loParams.x = 0;
		loParams.y = Helper.dip2px(this, 60);                         // 底下的高度
		moMenu.getWindow().setAttributes(loParams);
		moMenu.setCanceledOnTouchOutside(true);                        // 点击窗口外部能够关闭窗口
		moMenu.show();
		// The content view is set after show(), because the dialog sets up its own layout the
		// first time it is shown and would replace one set earlier.
		moMenu.getWindow().setContentView(R.layout.menu_search);

		// 绑定切换事件
		final LinearLayout[] laItems = { (LinearLayout) moMenu.findViewById(R.id.menu_search_distance),
				(LinearLayout) moMenu.findViewById(R.id.menu_search_location) };
		// Each item highlights itself, clears the other item and opens its sub-menu beside the
		// main menu.
		for (LinearLayout loItem : laItems) {
			loItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View poView) {
					switch (poView.getId()) {
					case R.id.menu_search_distance:
						laItems[0].setBackgroundResource(R.drawable.bg_menu_item_selected);
						laItems[1].setBackgroundResource(android.R.color.transparent);
						inflateSearchDistanceMenu();
						break;
					case R.id.menu_search_location:
						laItems[0].setBackgroundResource(android.R.color.transparent);
						laItems[1].setBackgroundResource(R.drawable.bg_menu_item_selected);
						inflateSearchLocationMenu();
						break;
					default:
						break;
					}
				}
			});
		}
	}
	/** 初始化距离菜单 */
	private void inflateSearchDistanceMenu() {
		// Only one sub-menu is open at a time; any earlier one is closed before a new one is
		// built.
		if (moSubMenu != null) {
			moSubMenu.dismiss();
			moSubMenu = null;
		}

		moSubMenu = new AlertDialog.Builder(this).create();
		// 显示在下面的对话框
		WindowManager.LayoutParams loParams = new WindowManager.LayoutParams();
		loParams.gravity = Gravity.BOTTOM|Gravity.LEFT;               // 对话框水平靠左并且垂直靠下
		loParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		loParams.dimAmount = 0.0f;                                    // 设置变暗光暗为0
		loParams.x = Helper.dip2px(this, 150);                        // 左边距
		loParams.y = Helper.dip2px(this, 60);                         // 底部距离
		moSubMenu.getWindow().setAttributes(loParams);
		moSubMenu.setCanceledOnTouchOutside(true);
		moSubMenu.show();
		moSubMenu.getWindow().setContentView(R.layout.menu_search_distance);

		// 绑定切换事件
		final TextView[] laItems = { (TextView) moSubMenu.findViewById(R.id.menu_search_distance_500),
				(TextView) moSubMenu.findViewById(R.id.menu_search_distance_1000),
				(TextView) moSubMenu.findViewById(R.id.menu_search_distance_1500),
				(TextView) moSubMenu.findViewById(R.id.menu_search_distance_2000) };
		for (TextView loItem : laItems) {
			loItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View poView) {
					switch (poView.getId()) {
					case R.id.menu_search_distance_500:
						moCurDistance = 0.5f;
						break;
					case R.id.menu_search_distance_1000:
						moCurDistance = 1f;
						break;
					case R.id.menu_search_distance_1500:
						moCurDistance = 1.5f;
						break;
					case R.id.menu_search_distance_2000:
						moCurDistance = 2f;
						break;
					default:
						break;
					}

					moSubMenu.dismiss();
					moMenu.dismiss();
					moSubMenu = null;
					// Search centre priority: a picked map point first, then a tapped POI, then
					// the current fix; if all are null, loadParkLocs waits for a fix.
					GeoPoint loPoint;
					if (moMapView.getSelPoint() != null) {
						loPoint = moMapView.getSelPoint();
					} else {
						if (moSearchAddress != null) {
							loPoint = moSearchAddress;
						} else {
							loPoint = moCurPoint;
						}
					}
					if (moParks != null) {
						moParks.clear();
					}
					// The old park layer is removed before the reload so stale markers do not stay
					// while the request runs.
					moMapView.getOverlays().remove(moParksOverlay);
					loadParkLocs(loPoint, moCurDistance);
				}
			});
		}
	}
	/** 初始化地点菜单 */
	private void inflateSearchLocationMenu() {
		if (moSubMenu != null) {
			moSubMenu.dismiss();
			moSubMenu = null;
		}

		moSubMenu = new AlertDialog.Builder(this).create();
		// 显示在下面的对话框
		WindowManager.LayoutParams loParams = new WindowManager.LayoutParams();
		loParams.gravity = Gravity.BOTTOM|Gravity.LEFT;         // 对话框水平靠左并且垂直靠下
		loParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		loParams.dimAmount = 0.0f;                   // 设置变暗光暗为0
		loParams.x = Helper.dip2px(this, 150);                        // 左边距
		loParams.y = Helper.dip2px(this, 60);                         // 底部距离
		moSubMenu.getWindow().setAttributes(loParams);
		moSubMenu.setCanceledOnTouchOutside(true);
		moSubMenu.show();
		moSubMenu.getWindow().setContentView(R.layout.menu_search_location);

		// 绑定切换事件
		final TextView[] laItems = { (TextView) moSubMenu.findViewById(R.id.menu_search_location_my_location),
				(TextView) moSubMenu.findViewById(R.id.menu_search_location_map_point) };
		for (TextView loItem : laItems) {
			loItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View poView) {
					switch (poView.getId()) {
					// Going back to the device location hides the coordinate popup, ends point
					// selection, drops every overlay and reloads parks at the current fix with the
					// current radius.
					case R.id.menu_search_location_my_location:
						//弹出经纬度和地址的小框隐藏起来
						if(moMapView.moPopOverlay != null){
							moMapView.setSelectingPoint(false);
							moMapView.moPopOverlay.hidePop();
						}
						moMapView.delSelPoint();
						moMapView.getOverlays().clear();
						moMapView.refresh();
						loadParkLocs(moCurPoint, moCurDistance);
						break;
					case R.id.menu_search_location_map_point:
						initForSelMapPoint();
						break;
					default:
						break;
					}
					moSubMenu.dismiss();
					moMenu.dismiss();
					moSubMenu = null;
				}
			});
		}
	}
	/** 选点工具条初始化 */
	private void initForSelMapPoint() {
		if (moSearchAddress != null) {
			Toast.makeText(this, "请先结束上次搜索", Toast.LENGTH_SHORT).show();
		} else {
			mbThreadStop = true;
			moBtnCancel.setVisibility(View.VISIBLE);
			moBtnOk.setVisibility(View.VISIBLE);
			moBtnFindMe.setVisibility(View.GONE);
			moMapView.setSelectingPoint(true); // 可以选点
			moMapView.getOverlays().clear(); // 清除地图上所有的覆盖物,包括定位图标
			moMapView.refresh(); // 处理定位图层更新的事件
		}
	}
	/** 简单的返回选点工具条 */
	private void backFromSelMapPoint() {
		moBtnCancel.setVisibility(View.GONE);
		moBtnOk.setVisibility(View.GONE);
		moBtnFindMe.setVisibility(View.VISIBLE);

		moMapView.setSelectingPoint(false); // 返回 地图去（不可选点）
		if (moLocOverlay != null) {
			moMapView.getOverlays().remove(moLocOverlay);
			moMapView.getOverlays().add(moLocOverlay);
			mbThreadStop = false;
		}
	}
	/**
	 * 选择底部按钮
	 * 
	 * @param poBtn
	 *            按钮
	 */
	private void select_foot_btn(LinearLayout poBtn) {
		LinearLayout[] laBtns = { moLayoutSearch, moLayoutOfflineMap, moLayoutShake, moLayoutList,moLayoutFindMe };
		for (LinearLayout loBtn : laBtns) {
			if (poBtn == loBtn) {
				loBtn.setBackgroundResource(R.drawable.btn_foot_bar);
			} else {
				loBtn.setBackgroundResource(android.R.color.transparent);
			}
		}
	}
	/**
	 * 底部按钮切换效果
	 * 
	 * @param poLayout
	 *            底部选项图层
	 */
	private void footerSwitch(LinearLayout poLayout) {
		if (poLayout == moLayoutSearch) {
			moImgSearch.setEnabled(false);
			moTextSearch.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgSearch.setEnabled(true);
			moTextSearch.setTextColor(Color.parseColor("#444444"));
		}
		if (poLayout == moLayoutList) {
			moImgList.setEnabled(false);
			moTextList.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgList.setEnabled(true);
			moTextList.setTextColor(Color.parseColor("#444444"));
		}
		if (poLayout == moLayoutOfflineMap) {
			moImgOfflineMap.setEnabled(false);
			moTextOfflineMap.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgOfflineMap.setEnabled(true);
			moTextOfflineMap.setTextColor(Color.parseColor("#444444"));
		}
		if (poLayout == moLayoutShake) {
			moImgShake.setEnabled(false);
			moTextShake.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgShake.setEnabled(true);
			moTextShake.setTextColor(Color.parseColor("#444444"));
		}
		if(poLayout==moLayoutFindMe){
			moImgFindMe.setEnabled(false);
			moTextFindMe.setTextColor(Color.parseColor("#00afff"));
			moHeadShare.setVisibility(View.VISIBLE);
			// Find-me mode pauses the park timer so it does not redraw park markers over the
			// located person.
			mbThreadStop=true;
		}
		else {
			moImgFindMe.setEnabled(true);
			moTextFindMe.setTextColor(Color.parseColor("#444444"));
			moHeadShare.setVisibility(View.GONE);
			// Leaving find-me clears the shared flag, restarts the timer and redraws stored parks
			// unless a route is shown.
			Cache.FIND_ME=false;
			mbThreadStop=false;
			//正在导航过程中不重新标示停车场
			if (!Cache.NAVIGATING){
				setParkLocs(); // 在地图上标示停车场位置
			}
			
		}
	}
	/** 设置底部事件监听 */
	private void setEventListeners() {
		// 点击搜索菜单
		moLayoutSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				if (!moMapView.isSelectingPoint()) {
					footerSwitch(moLayoutSearch);
					inflateSearchMenu();
				}
			}
		});
		// 点击摇一摇
		moLayoutShake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(MainActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
				} else {
					footerSwitch(moLayoutShake);
					if (mbInShake) {
						Toast.makeText(MainActivity.this, "上一次摇一摇还没有结束，请稍等！", Toast.LENGTH_SHORT).show();
					} else {
						mbThreadStop = true;
						Intent loIntent = new Intent();
						loIntent.setClass(MainActivity.this, ShakeActivity.class);
						startActivity(loIntent);
					}
				}
			}
		});
		
		// 点击停车缴费
		moLayoutParkMoney.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Parking payment is only open to registered users; others are sent to the user
				// centre.
				pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
				boolean isRegistered = pref.getBoolean("isRegistered", false);
				if(!isRegistered){
					Toast.makeText(MainActivity.this, "请您先注册才可以使用", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(MainActivity.this,UserCenterActivity.class);
					startActivity(intent);
			}else{
				Intent moneyIntent = new Intent(MainActivity.this,ParkMoneyActivity.class);
				startActivity(moneyIntent);
			}
			        	
			}
		});
		
		// 点击离线包
		moLayoutOfflineMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(MainActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
				} else {
					footerSwitch(moLayoutOfflineMap); // 选项卡变色
					// Looks for a downloaded package whose city name matches exactly; any match
					// skips the download offer.
					ArrayList<MKOLUpdateElement> loOfflineMaps = moOfflineMap.getAllUpdateInfo();
					boolean lbOfflineExists = false;
					if (loOfflineMaps != null) {
						for (MKOLUpdateElement r : loOfflineMaps) {
							Log.v("shit", r.cityName);
							if (r.cityName.equals("西安市")) {
								lbOfflineExists = true;
								break;
							}
						}
					}
					AlertDialog.Builder loBuilder = new AlertDialog.Builder(MainActivity.this);
					if (lbOfflineExists) {
						loBuilder.setMessage("您已下载过离线地图包，不需要再次下载");
						loBuilder.setPositiveButton("确定", null);
					} else {
						loBuilder.setMessage("离线地图包大约占空间4.3M，请选择网络状况较好的环境进行下载。\n您确定要下载么？");
						loBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface poDialog, int piWhich) {
								// A 0–100 horizontal progress dialog that touches outside cannot
								// close; the offline-map listener advances and closes it.
								moDownOfflineMapProgress = new ProgressDialog(MainActivity.this);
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
		// 点击列表
		moLayoutList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(MainActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
				} else {
					footerSwitch(moLayoutList);
					// The list screen reads the lots through Cache.PARKS, so an empty result never
					// opens it.
					if (moParks == null || moParks.size()==0) {
						Toast.makeText(MainActivity.this, "没有数据，请搜索", Toast.LENGTH_SHORT).show();
					} else {
						Cache.PARKS = moParks;
						Intent loIntent = new Intent();
						loIntent.setClass(MainActivity.this, ParkListActivity.class);
						startActivity(loIntent);
					}
				}
			}
		});
		// 点击人找人
		moLayoutFindMe.setOnClickListener(new View.OnClickListener() {
			// Find-me mode resets the map: it drops the route, any selection popup and all
			// markers, puts an empty park layer and the location layer back, recentres on the last
			// fix and opens FindMeActivity.
			public void onClick(View poView) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(MainActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
				} else {
					footerSwitch(moLayoutFindMe);
					Cache.NAVIGATING=false;
					moMapView.getOverlays().remove(moRouteOverlay);
					if(moMapView.moPopOverlay != null){
						moMapView.moPopOverlay.hidePop();
						moMapView.moPopOverlay = null;
						moMapView.delSelPoint();
						moMapView.setSelectingPoint(false);
					}
					moMapView.getOverlays().clear();
				    moMapView.refresh(); // 刷新地图显示
				    
					Drawable loMark =  getResources().getDrawable(R.drawable.ic_one_card);
					moParksOverlay = new ParksOverlay(loMark, moMapView);

					moLocOverlay.setData(moLocData);
					moMapView.getOverlays().add(moParksOverlay);// 覆盖物添加到地图中
					if (moLocOverlay != null) {
						moMapView.getOverlays().remove(moLocOverlay);
						moMapView.getOverlays().add(moLocOverlay);
					}
					moMapView.refresh(); // 刷新地图显示
					// Recomputed from moLocData; before any fix its fields are still at their
					// initial values.
					moCurPoint = new GeoPoint((int) (moLocData.latitude * 1e6),(int) (moLocData.longitude * 1e6));

					moMapCtrl.animateTo(moCurPoint);
					Intent intent = new Intent(MainActivity.this,FindMeActivity.class);
					startActivity(intent);
				}
			}
		});
		/**取消选点*/
		moBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				
				// Cancelling selection also drops any route and redraws the stored parks.
				backFromSelMapPoint();
				moMapView.delSelPoint();
				if(moMapView.moPopOverlay != null){
					moMapView.setSelectingPoint(false);
					moMapView.moPopOverlay.hidePop();
					moMapView.moPopOverlay = null;
				}
				Cache.NAVIGATING=false;
				moMapView.getOverlays().clear();
		    	moMapView.refresh();
		    	moMapView.getOverlays().remove(moLocOverlay);
		    	if(moRouteOverlay!=null){
		    	moMapView.refresh();
		    	}
		    	if(moParks != null){
		    		setParkLocs();
		    	}
				
			}
		});
		moBtnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				// OK needs a tapped point first; with one, selection ends and parks load around it
				// with the current radius.
				if (moMapView.getSelPoint() == null) {
					AlertDialog.Builder loBuilder = new AlertDialog.Builder(MainActivity.this);
					loBuilder.setMessage("请点击地图选点");
					loBuilder.setPositiveButton("确定", null);
					loBuilder.setTitle("提示");
					loBuilder.create().show();
				} else {
					backFromSelMapPoint(); // 返回地图界面
					loadParkLocs(moMapView.getSelPoint(), moCurDistance);
				}
			}
		});
		moBtnZoomIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				moMapCtrl.zoomIn();
			}
		});
		moBtnZoomOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				moMapCtrl.zoomOut();
			}
		});
		moBtnFindMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				// Until the first fix there is nowhere to go, so only a notice is shown.
				if (moCurPoint == null) {
					Toast.makeText(MainActivity.this, "正在定位，请稍后...", Toast.LENGTH_SHORT).show();
				} else {
					moMapCtrl.animateTo(moCurPoint);
				}
			}
		});
	}
	/** 初始化搜索组件 */
	private void initSearch() {
		moSearch = new MKSearch();
		AppContext ac = (AppContext) getApplication();
		moSearch.init(ac.mBMapManager, new MKSearchListener() {
			// On success the map is cleared and the shortest plan drawn. For example, plans of
			// 5200, 4800 and 6100 m keep the second; ties keep the earlier plan, and the first
			// route of the chosen plan is used.
			public void onGetDrivingRouteResult(MKDrivingRouteResult poRes, int piErr) {
				if (piErr != 0 || poRes == null) {
					Toast.makeText(MainActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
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
				moRouteOverlay = new RouteOverlay(MainActivity.this, moMapView);
				int liCount = poRes.getNumPlan();
				MKRoutePlan loPlan = poRes.getPlan(0);
				for (int i = 1; i < liCount; i++) {
					if (loPlan.getDistance() > poRes.getPlan(i).getDistance()) {
						loPlan = poRes.getPlan(i);
					}
				}
				moRouteOverlay.setData(loPlan.getRoute(0));
				moMapView.getOverlays().add(moRouteOverlay);
				moMapView.refresh();
				// The camera moves to the route's start, which is the device position at search
				// time.
				moMapView.getController().animateTo(poRes.getStart().pt);
			}
			// Error code 100 means no match, any other non-zero code is a search error, and both
			// show a toast and stop.
			public void onGetPoiResult(MKPoiResult poRes, int piType, int piErr) {
	            if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}
				/** 错误号100表示未找到结果 */
				if (piErr == 100) {
					Toast.makeText(MainActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
					return;
				} else if (piErr != 0 || poRes == null) {
					Toast.makeText(MainActivity.this, "搜索出错啦..", Toast.LENGTH_LONG).show();
					return;
				}
				/** 正常返回结果的时候，此处可以获得很多相关信息 */
					myPoiOverlay  = new  MyPoiOverlay (MainActivity. this ,moMapView);
				int numpois = poRes.getNumPois();
				moMapView.delSelPoint();
				if (moParks != null) {
					moParks.clear();
				}
				// Clears both flags so the park load that may follow is not refused and the timer
				// can run again.
				mbThreadStop = false;
				mbLoadingParks = false;
				//搜索时隐藏回到定位按钮
				moBtnFindMe.setVisibility(View.GONE);
				//如果只有一个结果则直接调用loadParkLocs显示停车场信息否则用气泡显示所有搜索出来的信息点
				if(numpois == 1){
					myPoiOverlay.setData(poRes.getAllPoi());                   // 设置POI数据
					infos = poRes.getAllPoi();
					//加入停车场信息之前先清空所有的覆层物
					moMapView.getOverlays().clear();
					moMapView.getOverlays().add(myPoiOverlay);
					moMapView.refresh();
					for(MKPoiInfo info : poRes.getAllPoi()){
						if(info.pt != null){
							moMapView.getController().animateTo(info.pt);
							loadParkLocs(info.pt, moCurDistance);
							break;
						}
					}
				}else{
					myPoiOverlay.setData(poRes.getAllPoi());                   // 设置POI数据
					//加入停车场信息之前先清空所有的覆层物
					moMapView.getOverlays().clear();
					moMapView.getOverlays().add(myPoiOverlay);
					moMapView.refresh();
					infos = poRes.getAllPoi();
					Toast.makeText(MainActivity.this, "请点详细位置查看停车场", Toast.LENGTH_LONG).show();
					for(MKPoiInfo info : poRes.getAllPoi()){
						if(info.pt != null){
							moMapView.getController().animateTo(info.pt);
							break;
						}
					}
				}
			}
			public void onGetTransitRouteResult(MKTransitRouteResult poRes, int piErr) {
			}
			public void onGetWalkingRouteResult(MKWalkingRouteResult poRes, int piErr) {
			}
			public void onGetAddrResult(MKAddrInfo res, int iError) {
			}
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}
        	@Override
        	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
        	}
			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
			}
		});
	}
	
	
	/**
	 * POI markers from a place search; tapping one loads parks around that place.
	 */
	public class MyPoiOverlay extends PoiOverlay {
		public MyPoiOverlay(Activity activity, MapView mapView) {
			super(activity, mapView);
		}
		
		@Override 
		protected boolean onTap(int i) {
			// Items come from the same getAllPoi list stored in infos, so tap index i selects the
			// matching POI.
			MKPoiInfo info = infos.get(i);
			moMapView.getController().animateTo(info.pt);
			if (moParks != null) {
				moParks.clear();
			}
			mbLoadingParks = false;
			moMapView.getOverlays().remove(moParksOverlay);
			moMapView.refresh();
			loadParkLocs(info.pt, moCurDistance);
			// Recorded after the load starts, so the distance menu and point selection treat this
			// POI as the active search centre.
			moSearchAddress = info.pt;
			return super.onTap(i);
		}

	}
	
	
	
	
	/** 定时器线程 */
	private void startTimerThread() {
		moTimerThread = new Thread() {
			public void run() {
				while (true) {
					// 本轮只用这一份列表，界面线程换新列表时不受影响
					List<Map<String, String>> loCurParks = moParks;
					if (loCurParks != null) {
						if (mbThreadStop){
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								return;
							}
							continue;
						}
						Message loMsg = new Message();
						String lsParkIds = "";
						for (int i = 0; i < loCurParks.size(); i++) {
							// Joins the ids with a trailing comma, e.g. ids 12 and 15 give
							// "12,15,".
							lsParkIds += loCurParks.get(i).get("id") + ",";
						}
						try {
							ArrayList<Map<String, String>> loParks = Business.getParksLeftPortNum(lsParkIds);
							// 已停止或列表已换新时丢弃本次结果
							if (mbThreadStop || loCurParks != moParks) {
								continue;
							}
							for (int i = 0; i < loCurParks.size(); i++) {
							    // The returned list is read by position, so it must hold at least
							    // as many entries as the park list, in the same order.
							    String lsPortNum = loParks.get(i).get("port-num");
							    if(lsPortNum != null){
							    	// Estimate = (capacity − reported port number) × 0.4,
							    	// truncated, and never below 1. E.g. capacity 50 and "20.0"
							    	// give 30 → 12; capacity 10 and "9" give 1 → 0 → 1.
							    	int liNum = Integer.parseInt(loCurParks.get(i).get("hold-number")) - (int)(Float.parseFloat(lsPortNum));
							    	liNum = (int)(liNum*0.4f);
							    	liNum = liNum<=0?1:liNum;
							    	// Written into the shared maps in place under "port_num",
							    	// which makeBitmapDrawable and the park detail screen read.
							    	loCurParks.get(i).put("port_num", String.valueOf(liNum));
							    }
							}
							loMsg.what = 4;
						} catch (Exception ex) {
							// Errors are sent as message 5 with the exception text under "msg".
							loMsg.what = 5;
							Bundle loBundle = new Bundle();
							loBundle.putString("msg", "获取实时车位信息失败：" + ex.toString());
							loMsg.setData(loBundle);
						}
						moHandler.sendMessage(loMsg);
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							return;
						}
					} else {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		};
		moTimerThread.start();
	}
	/** 设置消息处理 */
	private void setHandler() {
		// Receives results from the worker threads on the UI thread: 0 park load done, 2/3 shake
		// result, 4 timer refresh, 6 route to first park, 7 load failure, 8/9 offline download
		// result.
		moHandler = new Handler() {
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
					// 加载停车场信息完成
				case 0:
					// Swaps in the loaded list; the timer's next round sees the new reference.
					moParks = (List<Map<String, String>>) poMsg.obj;
					moSearchAddress = null;
					mbLoadingParks = false;
					if (moParks.size() == 0) {
						Toast.makeText(MainActivity.this, "没有搜到停车场", Toast.LENGTH_LONG).show();
						// Outside address search, an empty result resets the map to just the
						// location layer, kept on top.
						if(!mbIsSearchAdd){
							//清除弹出框等操作
							moMapView.delSelPoint();
							mbInShake = false;
							Cache.NAVIGATING = false;
							moMapView.getOverlays().remove(moRouteOverlay);
							moMapView.getOverlays().clear();
							moMapView.refresh(); // 刷新地图显示
							moSearchAddress = null;
							mbLoadingParks = false;
							
							moMapView.refresh();
							//定位层放到最上面
							if (moLocOverlay != null) {
								moMapView.getOverlays().remove(moLocOverlay);
								moMapView.getOverlays().add(moLocOverlay);
							}
							moMapView.refresh(); // 刷新地图显示
							}
						}
					else{
						Toast.makeText(MainActivity.this, "搜索到"+moParks.size()+"个停车场", Toast.LENGTH_LONG).show();
						// Unless a map point is selected, the map is reset before the new markers
						// are drawn.
						if (moMapView.getSelPoint() == null){
							moMapView.delSelPoint();
							mbInShake = false;
							Cache.NAVIGATING = false;
							moMapView.getOverlays().remove(moRouteOverlay);
							moMapView.getOverlays().clear();
							moMapView.refresh(); // 刷新地图显示
							moSearchAddress = null;
							mbLoadingParks = false;
						}
						setParkLocs(); // 在地图上标示停车场位置
						// The timer resumes only when lots were found; after an empty result it
						// stays paused.
						mbThreadStop = false;
					}
					break;
					// 摇一摇加载成功
				case 2:
					Log.d("myDebug", "摇一摇Handle成功");
					if (moShakeProgress != null) {
						moShakeProgress.dismiss();
						moShakeProgress = null;
					}
					// shakePark leaves moParks empty when nothing was found; the message reports
					// moCurDistance in metres, e.g. 0.5 gives 500.
					if (moParks == null || moParks.size() < 1) {
						mbInShake = false;
						Toast.makeText(MainActivity.this, 
								"附近" + String.valueOf((int) (moCurDistance * 1000)) + "米内找不到停车场",Toast.LENGTH_LONG).show();
						if (moLocOverlay != null) {
							moMapView.getOverlays().remove(moLocOverlay);
							moMapView.getOverlays().add(moLocOverlay);
						}
						moMapView.refresh();
					} else {
						if(moMapView.moPopOverlay != null){
							moMapView.moPopOverlay.hidePop();
							moMapView.moPopOverlay = null;
							moMapView.delSelPoint();
							moMapView.setSelectingPoint(false);
						}
						setParkLocs(); // 在地图上标示停车场位置
						mbThreadStop = false;
						mbInShake = false;
						moBtnFindMe.setVisibility(View.VISIBLE);
						Toast.makeText(MainActivity.this,
								"搜索到" + moParks.size() + "个停车场", Toast.LENGTH_LONG).show();
					}
					break;
					// 摇一摇加载失败
				case 3:
					Log.d("myDebug", "摇一摇Handle失败");
					if (moShakeProgress != null) {
						moShakeProgress.dismiss();
						moShakeProgress = null;
					}
					mbInShake = false;
					Toast.makeText(MainActivity.this, poMsg.getData().getString("msg"),Toast.LENGTH_LONG).show();
					break;
				// Skipped while paused, so an overlay the user just cleared is not rebuilt from a
				// late timer result.
				case 4:
					//判断是否在线程停止状态，防止删除（“返回”）时再对该图层进行操作
					if(!mbThreadStop){
						ParksOverlay loParksOverlay = moParksOverlay;
						 Drawable loMark = getResources().getDrawable
								 (R.drawable.ic_one_card);
						 moParksOverlay = new ParksOverlay(loMark, moMapView);
						 for (int i = 0; i < moParks.size(); i++) {
							// Reuses each marker position from the previous overlay by index, so
							// that overlay must hold one item per moParks entry in the same order.
							OverlayItem loItem = new OverlayItem(loParksOverlay.getItem(i).getPoint(), null, null);
							loItem.setMarker(loMark);	
							loItem.setMarker(makeBitmapDrawable(moParks.get(i).get("port_num")));					
							moParksOverlay.addItem(loItem);
					 }
						 moMapView.getOverlays().remove(loParksOverlay);
						 moMapView.getOverlays().add(moParksOverlay);
						 moMapView.refresh();
						 if (mbInShake)
							{
								mbInShake = false;
							}
					}
					break;
				// Draws the parks and plans a route to the first one; the list must not be empty.
				case 6:
					if (moParks != null) {
						setParkLocs();
						driveTo(moParks.get(0));
						mbThreadStop = false;
					}
					break;
				case 7:
					Toast.makeText(MainActivity.this, "获取附近车位信息失败：" + poMsg.getData().getString("msg"),Toast.LENGTH_SHORT).show();
					mbThreadStop = false;
					break;
				case 8:
					// Messages 8 and 9 use the offline-download dialog, which must still be
					// showing.
					moDownOfflineMapProgress.dismiss();
					AlertDialog.Builder loBuilder = new AlertDialog.Builder(MainActivity.this);
					loBuilder.setMessage("离线地图包下载完毕，请您手动重启本应用，以使离线包生效");
					loBuilder.setPositiveButton("确定", null);
					loBuilder.setTitle("提示");
					loBuilder.create().show();
					break;
				case 9:
					moDownOfflineMapProgress.dismiss();
					Toast.makeText(MainActivity.this, "下载离线地图包失败：" + poMsg.getData().getString("msg"),Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
	}
	
	//第一次进入提示服务协议
	public void showTermsOfServiceDlgAtFirst(){
		final SharedPreferences pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
		boolean isFirstIn = pref.getBoolean("isFirstIn", true);
		if(isFirstIn){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.law);
			builder.setTitle("服务条款");			
			builder.setPositiveButton("接受", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean("isFirstIn", false);
							editor.commit();
					}
			});
			builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MainActivity.super.onBackPressed();
					}
			});
			builder.create().show();
		}
		
	}
	
	
	
	/** 加载停车场 */
	private void loadParkLocs(final GeoPoint poGeoPoint, final float pfDistance) {
		AppContext appContext = (AppContext) getApplication();
        if (!appContext.isNetworkConnected()){
        	Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
        }
        else{
			if (mbLoadingParks) {
				Toast.makeText(this, "上一次查询还未完成，请稍后！", Toast.LENGTH_SHORT).show();
			} else {
				// Moves the location layer back on top before new markers are added.
				if (moLocOverlay != null) {
					moMapView.getOverlays().remove(moLocOverlay);
					moMapView.getOverlays().add(moLocOverlay);
				}
				moMapView.refresh();
				// Pauses the timer and blocks overlapping loads until the worker posts its result.
				mbThreadStop = true;
				mbLoadingParks = true;
				Thread loThread = new Thread() {
					public void run() {
						Message loMsg = new Message();
						GeoPoint loGeoPoint = poGeoPoint;
						try {
							if (loGeoPoint == null) {
								while (moCurPoint == null) {
									Thread.sleep(100);
								}
								loGeoPoint = moCurPoint;
							}
							moMapView.getController().animateTo(loGeoPoint); // 滚动到指定点
							// Microdegrees are divided by 1E6 and by each factor twice;
							// getParkData multiplies by each factor once, so the posted values
							// equal the coordinates divided once by each factor.
							loMsg.obj = getParkData((float)loGeoPoint.getLongitudeE6() /1.0000568461567492/1.0000568461567492 / 1E6, (float)loGeoPoint.getLatitudeE6() /1.0002012762190962/1.0002012762190962/ 1E6, pfDistance);
							loMsg.what = 0;
							
						} catch (Exception ex) {
							Bundle loData = new Bundle();
							loData.putString("msg", ex.toString());
							loMsg.what = 7;
							loMsg.setData(loData);
						}
						// Cleared on the worker thread just before posting, so a new load can
						// start as soon as this result is queued.
						mbLoadingParks = false;
						moHandler.sendMessage(loMsg);
					}
				};
				loThread.start();
			}
        }
	}
	/** 摇一摇停车场 */
	private void shakePark() {
		AppContext appContext = (AppContext) getApplication();
        if (!appContext.isNetworkConnected()){
        	Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
        }
        else{
			if (moLon == 0.0 || moLat == 0.0) {
				Toast.makeText(this, "定位还未完成，请稍后！", Toast.LENGTH_SHORT).show();
			} else {
				// Cleared first so the next onResume does not start a second shake.
				Cache.SHAKE = false;
				//摇一摇的时候去除地图上的图标和气泡
				mbInShake = true;
				moMapView.delSelPoint();
				mbInShake=true;
				if (moParks != null) {
					moParks.clear();
				}
				moMapView.getOverlays().remove(moRouteOverlay);
				moMapView.getOverlays().clear();
				moMapView.refresh(); // 刷新地图显示
				moSearchAddress = null;
				mbLoadingParks = false;
				moShakeProgress = ProgressDialog.show(this, "提示", "正在获取"
						+ String.valueOf((int) (moCurDistance * 1000))
						+ "米内的停车场信息...", true,false);
				moShakeProgress.show();

				Thread loThread = new Thread() {
					public void run() {
						Message loMsg = new Message();
						GeoPoint loGeoPoint = moCurPoint;
						Log.d("myDebug", "摇一摇定位"+loGeoPoint.getLatitudeE6()+"-----"+loGeoPoint.getLongitudeE6());
						moParks.clear();
						try {
							moMapView.getController().animateTo(loGeoPoint); // 滚动到指定点
						    // The radius comes from the "500" entry of Consts.SEARCH_DISTANCES,
						    // not from moCurDistance.
						    ArrayList<Map<String, String>> loParks = getParkData((float)loGeoPoint.getLongitudeE6() /1.0000568461567492/1.0000568461567492 / 1E6, (float)loGeoPoint.getLatitudeE6() /1.0002012762190962/1.0002012762190962/ 1E6, (Double) Consts.SEARCH_DISTANCES.get("500").get("distance"));
							int liCount = loParks.size();
							if (liCount > 0) {
								// Picks an index: e.g. with 3 lots and random 0.73, (int)(14.6) =
								// 14 and 14 % 3 = 2. The result is always within range because of
								// the modulo.
								int index = (int) ((Math.random() * 20))% liCount;
								// A new list replaces the shared one rather than being filled in
								// place, so a timer round already running on the old list discards
								// its result.
								moParks = new ArrayList<Map<String, String>>();
								moParks.add(loParks.get(index));
							}
							loMsg.what = 2;
						} catch (Exception ex) {
							Bundle loData = new Bundle();
							loData.putString("msg", ex.toString());
							loMsg.what = 3;
							loMsg.setData(loData);
						}
						moHandler.sendMessage(loMsg);
					}
				};
				loThread.start();
			}
        }
	}
	/** 设置停车场信息 */
	private void setParkLocs() {
		if(moParks != null){
			//两种不同状态的停车位图标
			Drawable loMark =  getResources().getDrawable(R.drawable.ic_one_card);
			Drawable loMark1 =  getResources().getDrawable(R.drawable.ic_one_card);
			//人找人图标
			Drawable findMe = getResources().getDrawable(R.drawable.ic_one_card);
			moParksOverlay = new ParksOverlay(loMark, moMapView);
			for (int i = 0; i < moParks.size(); i++) {
				Map<String, String> loPark = moParks.get(i);
				OverlayItem loItem;
				int flat = StringUtils.toInt(loPark.get("flat"));
				GeoPoint loP;
				if(flat==0){
					loP = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int) (Double.parseDouble(loPark.get("lat")) * 1e6),
							(int) (Double.parseDouble(loPark.get("lng")) * 1e6)));
				
				   loItem = new OverlayItem(loP,loPark.get("name"),loPark.get("id"));
				   loItem.setMarker(loMark);
				}
				else if(flat==1){
					loP = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int) (Double.parseDouble(loPark.get("lat")) * 1e6),
							(int) (Double.parseDouble(loPark.get("lng")) * 1e6)));
				   loItem = new OverlayItem(loP,loPark.get("name"),loPark.get("id"));
				   loItem.setMarker(loMark1);
				}
				else if(flat==3){
					GeoPoint loP1 = new GeoPoint((int) (Double.parseDouble(loPark.get("lat")) * 1e6),
							(int) (Double.parseDouble(loPark.get("lng")) * 1e6));
				   loItem = new OverlayItem(loP1,loPark.get("name"),loPark.get("tel"));
				   loItem.setMarker(findMe);
				}
				else{
					loP = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int) (Double.parseDouble(loPark.get("lat")) * 1e6),
							(int) (Double.parseDouble(loPark.get("lng")) * 1e6)));
					loItem = new OverlayItem(loP,loPark.get("name"),loPark.get("id"));
					loItem.setMarker(loMark);
				}
				moParksOverlay.addItem(loItem);
			}

			// The location layer is moved back on top of the new park layer.
			moMapView.getOverlays().add(moParksOverlay);
			if (moLocOverlay != null) {
				moMapView.getOverlays().remove(moLocOverlay);
				moMapView.getOverlays().add(moLocOverlay);
			}
			moMapView.refresh();
			
			// Immediately replaces the plain markers with numbered ones built from the same
			// positions.
			showNumber();
		}
	}
	
	//生成带车位数的图标
	 private  BitmapDrawable makeBitmapDrawable(String psNum) {
			
		 if (psNum == null)
			 return null;
		 Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_one_card);
	
		 Bitmap icon = Bitmap.createBitmap(
		    	        photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
	     Canvas canvas = new Canvas(icon);
	    
	     canvas.drawColor(Color.TRANSPARENT);
	     Paint paint = new Paint();
	     paint.setColor(Color.WHITE);
	     int wd;
	     float x,y;
	    
	     // 按数字位数调整文字位置和大小
	     if(psNum.length() == 1) {
			x = photo.getWidth()/(float)3.8;
			y = photo.getHeight()/7*(float)3.4;
			wd = photo.getWidth()/2;
		} else if (psNum.length() == 2) {
			x = photo.getWidth()/7*(float)1.2;
			y = photo.getHeight()/7*(float)3.2;
			wd = (int) (photo.getWidth()/(float)2.5);
		}else if (psNum.length() == 3) {
			x = photo.getWidth()/8;
			y = photo.getHeight()/8*4;
			wd = photo.getWidth()/3;
		}else {
			x = photo.getWidth()/7;
			y = photo.getHeight()/7*4;
			// Four or more digits use a fixed 40 px text size.
			wd = 40;
		}
	    
	     paint.setTextSize(wd);                                              // 文本的大小
	        // 在画布上绘图
	     canvas.drawBitmap(photo, 0, 0, paint);
	     // 绘制文字
	     canvas.drawText(psNum, x, y, paint);
	     
	     canvas.save(Canvas.ALL_SAVE_FLAG);                               // 保存画布
	     canvas.restore();
	    // Bitmap转化成BitmapDrawable
	    
	    return new BitmapDrawable(getResources(), icon);
	}
	 
	/**
	 * Shared with the response callbacks; the waiting loop in getParkData polls it.
	 */
	private FinalHttp fh = null;
	private boolean isFinished=false;
	
	/**
	 * 从服务器获取停车场信息
	 * @param fromLon:起始点经度
	 * @param fromLat:起始点纬度
	 * @param distance:搜索范围
	 */
	private  ArrayList<Map<String, String>> getParkData(double fromLon, double fromLat, double distance) {
		isFinished=false;
		final ArrayList<Map<String, String>> tmpList=new ArrayList<Map<String, String>>();
		
		String url="http://www.parkcar.example/api/zxxa/souchewei/";
		AjaxParams params=new AjaxParams();
		// Each coordinate is multiplied by its factor once before sending.
		params.put("from_lng", String.valueOf(1.0000568461567492*fromLon));
		params.put("from_lat", String.valueOf(1.0002012762190962*fromLat));
		params.put("distance", String.valueOf(distance));
		fh.configCharset("UTF-8");
		// A 4000 ms request timeout, shorter than the up to 10 s wait below.
		fh.configTimeout(4000);
		Log.d("myDebug", "距离："+String.valueOf(distance));
		Log.d("myDebug", "转换前经纬度："+fromLon+";"+fromLat);
		Log.d("myDebug", "转换后经纬度："+1.0000568461567492*fromLon+";"+1.0002012762190962*fromLat);
		fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t,int errorNo,String strMsg) {
					Log.d("myDebug","异常错误");
					isFinished=true;
					super.onFailure(t, errorNo, strMsg);
				}			
				@Override
				public void onStart() {
					AppContext appContext=(AppContext) getApplication();
					if(!appContext.isNetworkConnected()){
						UIHelper.ToastMessage(MainActivity.this, R.string.network_not_connected);
					}
					isFinished=false;
					super.onStart();
				}
	
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					System.out.println("t:"+t);
					int startIndex=0;
					// Drops a leading byte-order mark so JSONArray can parse the body.
					if(t!=null&&t.startsWith("\uFEFF")){//去掉开头的BOM字符
						startIndex=1;
						t=t.substring(startIndex);
					}
					
					try {
						JSONArray jsonArray=new JSONArray(t);	
						for(int i=0;i< jsonArray.length();i++){
							Map<String, String> map=new HashMap<String, String>();
								// Required keys throw JSONException when missing; "telephone" and
								// "tel" are optional and stored as null when absent.
								map.put("id",jsonArray.getJSONObject(i).getString("id"));
								map.put("fee-type",jsonArray.getJSONObject(i).getString("fee-type"));
								map.put("name",jsonArray.getJSONObject(i).getString("name"));
								map.put("address",jsonArray.getJSONObject(i).getString("address"));
								map.put("short-name",jsonArray.getJSONObject(i).getString("short-name"));
								map.put("hold-number",jsonArray.getJSONObject(i).getString("hold-number"));
								map.put("sponser",jsonArray.getJSONObject(i).getString("sponser"));
								map.put("distance",jsonArray.getJSONObject(i).getString("distance"));
								map.put("lat",jsonArray.getJSONObject(i).getString("lat"));
								map.put("lng",jsonArray.getJSONObject(i).getString("lng"));
								map.put("telephone",jsonArray.getJSONObject(i).optString("telephone",null));
								map.put("tel",jsonArray.getJSONObject(i).optString("tel",null));
								tmpList.add(map);
							}
							Log.d("myDebug", "测试停车位新接口获取数据数1:"+tmpList.size());
							// Set only after the whole array is parsed; after a parse error it
							// stays false, so the wait runs to its limit.
							isFinished=true;
						}
					catch (JSONException e) {
						e.printStackTrace();
					}

				}
		});
		// 最多等待5次，每次2秒
		int i=0;
		while (!isFinished) {
			// After five waits the list is returned as it is, possibly empty.
			if (!isFinished && i >= 5) {
				return tmpList;
			}
			try {
				Thread.sleep(2000);
				i++;
				Log.d("myDebug", "测试停车位休眠："+i);
				} catch (InterruptedException e) {
				e.printStackTrace();
				}
			}			
		Log.d("myDebug", "测试停车位新接口获取数据数:"+tmpList.size());
		return tmpList;
	}
	
	/**
	 * Swaps the plain park layer for one whose markers show "port_num". It reads positions from
	 * the current layer by index, so it must follow setParkLocs for the same list; entries without
	 * a number get a null marker.
	 */
	private void showNumber() {
		ParksOverlay loParksOverlay = moParksOverlay;
		 Drawable loMark = getResources().getDrawable
				 (R.drawable.ic_one_card);
		 moParksOverlay = new ParksOverlay(loMark, moMapView);
		 for (int i = 0; i < moParks.size(); i++) {
	     OverlayItem loItem = new OverlayItem(loParksOverlay.getItem(i).getPoint(), null, null);
	     loItem.setMarker(loMark);	
	     loItem.setMarker(makeBitmapDrawable(moParks.get(i).get("port_num")));					
	     moParksOverlay.addItem(loItem);
		 }
			 moMapView.getOverlays().remove(loParksOverlay);
			 moMapView.getOverlays().add(moParksOverlay);
			 moMapView.refresh();
		     if (mbInShake)
			 {
				mbInShake = false;

			 }
	}
	/**
	 * Park markers whose item order matches moParks; a tap opens the detail screen for that lot.
	 */
	public class ParksOverlay extends ItemizedOverlay<OverlayItem> {
		private Map<String, String> moPark;
		public ParksOverlay(Drawable poMark, MapView poView) {
			super(poMark, poView);
		}
		@Override
		protected boolean onTap(int i) {
			// Index i is the position in moParks because setParkLocs adds items in list order.
			Cache.PARKS = moParks;
			moPark = moParks.get(i);
			Cache.SELECTED_PARK = moPark;
			gotoParkInfoActivity();
			super.onTap(i);
			// Returns false whatever the base class decides.
			return false;
		}
		/**
		 * Passes the lot's fields, including the estimated "port_num", to ParkInfoActivity as
		 * string extras.
		 */
		private void gotoParkInfoActivity() {
			Intent loIntent = new Intent();
			loIntent.setClass(MainActivity.this, ParkInfoActivity.class);
			loIntent.putExtra("park_id", moPark.get("id"));
			loIntent.putExtra("fee_type", moPark.get("fee-type"));
            loIntent.putExtra("port_num", moPark.get("port_num"));
			loIntent.putExtra("park_name", moPark.get("name"));
			loIntent.putExtra("park_num", moPark.get("hold-number"));
			loIntent.putExtra("sponser", moPark.get("sponser"));
			loIntent.putExtra("phone", moPark.get("telephone"));
			loIntent.putExtra("tel", moPark.get("tel"));
			loIntent.putExtra("distance", moPark.get("distance"));
			loIntent.putExtra("lat", moPark.get("lat"));
			loIntent.putExtra("lng", moPark.get("lng"));
			startActivity(loIntent);
		}
	}
	@Override
	public void onBackPressed() {
		if(!Cache.FIND_ME){
		mbThreadStop = false;
		}
		
	    //判断是否存在前面的路线规划图层，如果存在，则加载前面搜出来的停车场信息
		for(Overlay loOverlay : moMapView.getOverlays()){
            if(moRouteOverlay == loOverlay){
            	moMapView.getOverlays().remove(moRouteOverlay);
            	moMapView.getOverlays().clear();
            	setParkLocs();
            	// Returns right after changing the overlay list, so the loop does not continue
            	// over the list it just modified.
            	return;
            }
		}
		
		finish();
	}
}

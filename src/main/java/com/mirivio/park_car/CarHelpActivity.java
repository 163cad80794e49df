/*
 * Runs a map screen that shows points returned by getCarHelp around one centre. The centre can be
 * the device location, a place found by keyword, a point the user taps on the map, or a position
 * looked up by phone number. Loads run on plain Threads that replace the shared moParks list and
 * post a code to moHandler, whose what value (0, 2, 3, 4, 6, 7, 8 or 9) picks the UI step.
 * setParkLocs turns moParks into a ParksOverlay and re-adds the location overlay last so it is
 * drawn on top. The flags mbLoadingParks, mbInShake and mbThreadStop, and static fields in Cache,
 * link this screen with the list, shake, detail and navigation screens across onResume. onCreate
 * must call setHandler, initWidgets, initSearch and setEventListeners in that order, because later
 * steps and callbacks use fields that earlier ones set.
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
import android.view.WindowManager.LayoutParams;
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
import com.mirivio.park_car.bean.CarHelp;
import com.mirivio.park_car.bean.FindMe;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.lib.Cache;
import com.mirivio.park_car.lib.CarHelpMapView;
import com.mirivio.park_car.lib.Helper;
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
 * HandlerLeak is silenced for the whole class because every Handler here is an anonymous inner
 * subclass that keeps a reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class CarHelpActivity extends Activity {
	private CarHelpMapView moMapView;
	private MapController moMapCtrl;
	private BMapManager moMapManager;
	public MyLocationListener moLocListener;
	private LocationClient moLocClient;
	/**
	 * One LocationData object is shared by the location overlay and MyLocationListener. The
	 * listener writes each new fix into it and then calls setData again, so the overlay draws the
	 * current values.
	 */
	private LocationData moLocData = null;
	private MyLocationOverlay moLocOverlay;
	private LinearLayout moLayoutSearch;
	private LinearLayout moLayoutOfflineMap;
	private LinearLayout moLayoutShake;
	private LinearLayout moLayoutList;
	private LinearLayout moLayoutFindMe;
	private Button moBtnFindMe;
	private Button moBtnCancel;
	private Button moBtnOk;
	private Button moBtnZoomIn;
	private	Button moBtnZoomOut;
	private ImageView moImgSearch;
	private ImageView moImgList;
	private ImageView moImgOfflineMap;
	private ImageView moImgShake;
	private ImageView moImgFindMe;
	private TextView moTextSearch;
	private TextView moTextList;
	private TextView moTextOfflineMap;
	private TextView moTextShake;
	private TextView moTextFindMe;
	private ProgressDialog moDownOfflineMapProgress;
	private LinearLayout moLayoutImportAddress;
	private EditText moEditAddress;
	private Button moBtnAddress;
	private Button moBtnClearSearch;
	private InputMethodManager imm;
	/**
	 * Search radius in kilometres. Toasts multiply it by 1000 for metres, so the default 0.5 shows
	 * as 500.
	 */
	private float moCurDistance;
	/**
	 * Last device fix in integer microdegrees. It stays null until MyLocationListener accepts a
	 * first fix, and loadParkLocs waits on it when it is given no centre.
	 */
	private GeoPoint moCurPoint;
	/**
	 * The single main-thread handler that background loads report to. Its what codes are listed in
	 * setHandler.
	 */
	private Handler moHandler;
	private ProgressDialog moShakeProgress;
	private AlertDialog moMenu;
	private AlertDialog moSubMenu;
	/**
	 * While true, case 4 of moHandler does nothing. Loads, map-point selection, pause and leaving
	 * for the shake screen set it; shown results and backFromSelMapPoint clear it.
	 */
	private boolean mbThreadStop;
	/**
	 * Stops a second loadParkLocs from starting while one is running. It is set before the worker
	 * starts and cleared when the worker ends, and reset paths also clear it.
	 */
	private boolean mbLoadingParks;
	private Thread moTimerThread;
	private ParksOverlay moParksOverlay;
	private RouteOverlay moRouteOverlay;
	private MKSearch moSearch;
	private MKOfflineMap moOfflineMap;
	private MyPoiOverlay myPoiOverlay;
	/**
	 * Set to the POI point tapped in MyPoiOverlay. While it is non-null, the distance menu
	 * searches around it and initForSelMapPoint will not enter selection mode.
	 */
	private GeoPoint moSearchAddress;
	/**
	 * Set by the header address search. When a load in case 0 of moHandler comes back empty and
	 * this is true, the map and overlays are left as they are.
	 */
	private boolean mbIsSearchAdd;
	/**
	 * The POI list from the last keyword search. MyPoiOverlay.onTap indexes it with the tapped
	 * item's position, so it must be the same list that was passed to the overlay.
	 */
	private ArrayList<MKPoiInfo> infos;
	private ViewFlow viewFlow;//广告轮播
	private FrameLayout mADlayout;
	private EditText moHeadEditText;//头部搜索框
	private ImageView moHeadSearch;//头部搜索按钮
	private ImageView moHeadUserCenter;	//头部用户中心
	private ImageView moHeadMore;//头部更多按钮
	private ImageView mHeadBack; //头部返回按钮
	private TextView  moHeadShare;//头部的共享位置
	private HeadMoreDialog moreDialog; //头部更多弹窗
	private TextView mMoreTitle;//更多弹窗-列表模式
	private TextView mMoreShake; //更多弹窗-摇一摇
	private Users mUsers = null; //用户信息
	private FindMe mFindMe = null; //根据手机号码定位的信息
	private ProgressDialog mProgress; 
	private List<Map<String, String>> mImageSwitchList = new ArrayList<Map<String,String>>();//轮播图片信息
	/**
	 * Static so other screens can read it. It stays 0.0 until the first accepted fix, and
	 * shakePark uses 0.0 as the sign that no fix exists yet.
	 */
	public static double moLon = 0.0; //当前经度
	public static double moLat = 0.0;//当前纬度
	public static String moAddress;//当前地址
	private boolean mbInShake;//摇一摇正在进行时为true，否则false
	/**
	 * True only until MyLocationListener accepts its first fix. That fix centres the map and
	 * starts a load within 5 km; later fixes only move the location marker.
	 */
	private boolean mbMoveToLoc = true;
	private boolean mbIsFindMe;//搜索手机位置
	private Advert advert = null;//广告对象
	private BDNotifyListener moNotifier;//定位 通知
	private SharedPreferences pref;//应用偏好设置
	//定义一个数据集合
	private List<Map<String, String>> moParks = new ArrayList<Map<String,String>>();
	
	
	/**
	 * Shares the device position. It needs a network connection and a cached user with a phone
	 * number; without them the user is sent to UserCenterActivity. The result handler reads what 1
	 * as success and keeps the returned FindMe, 0 as failure, and -1 as an AppException to toast.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AppContext aContext = (AppContext) getApplication();
			if (!aContext.isNetworkConnected()) {
				Toast.makeText(CarHelpActivity.this,
						getString(R.string.network_not_connected), Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Sharing needs a stored user with a phone number. mUsers is set by getUserInfo, which
			// onResume calls, when the cached "userinfo" object exists.
			if(mUsers == null || StringUtils.isEmpty(mUsers.getTel())) {
				Toast.makeText(CarHelpActivity.this, "您还没有注册，请先注册", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(CarHelpActivity.this, UserCenterActivity.class);
				startActivity(intent);
			} else {
				// The dialog can be cancelled. The handler dismisses it only when the field is
				// still set, so a cancelled dialog is not dismissed twice.
				mProgress = ProgressDialog.show(v.getContext(), null, "共享中···", true, true);
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if (mProgress != null) {
							mProgress.dismiss();
							mProgress = null;
						}
						if (msg.what == 1) {
							Toast.makeText(CarHelpActivity.this, "共享当前位置成功",
									Toast.LENGTH_SHORT).show();
							mFindMe = (FindMe) msg.obj;			
						} else if (msg.what == 0) {
							Toast.makeText(CarHelpActivity.this, "共享当前位置失败",
									Toast.LENGTH_SHORT).show();
						} else if (msg.what == -1) {
							((AppException) msg.obj).makeToast(CarHelpActivity.this);
						}
					}
				};
				
				// loadShare takes longitude before latitude, so moLon comes first. Flag 1 here
				// differs from the 0 that findMeSearch passes.
				loadShare(handler,moLon,moLat,mUsers.getTel(),1);
			}
		}
	};
	
	/**
	 * @Fields headMoreClickListener : 点击更多按钮后处理的事件：更多弹窗、列表模式、摇一摇
	 */
	private View.OnClickListener headMoreClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves three views, the header more button and the two items in the
			// more dialog, so the view id decides the action.
			switch (v.getId()) {
			case R.id.car_help_head_more:
				if(moreDialog != null && moreDialog.isShowing()) {
					moreDialog.dismiss();	
				} else {
					// moreDialog is created in initWidgets before this listener is attached, so it
					// is never null when this branch runs.
					moreDialog.show();				
				}				
				break;
			case R.id.head_more_title: //列表模式
				if (moParks == null || moParks.size() == 0) {
					Toast.makeText(CarHelpActivity.this, "没有数据，请搜索", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Cache.PARKS now points at the same list object this screen uses, which is
					// how CarHelpListActivity gets the current results.
					Cache.PARKS = moParks;
					Intent intent = new Intent();
					intent.setClass(CarHelpActivity.this, CarHelpListActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.head_more_shake:
				if (mbInShake) {
					Toast.makeText(CarHelpActivity.this,
							"上一次摇一摇还没有结束，请稍等！", Toast.LENGTH_SHORT)
							.show();
				}else {
					// Stopping the case-4 refresh keeps it from redrawing while the shake screen
					// is open. On return, onResume runs shakePark if Cache.SHAKE_CARHELP is set.
					mbThreadStop = true;
					Intent intent = new Intent();
					intent.setClass(CarHelpActivity.this, ShakeCarHelpActivity.class);
					startActivity(intent);
				}
				break;

			}
		}
	};

	/**
	 * @Description: 头部用户中心的点击事件
	 */
	private View.OnClickListener headUserClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Leaving the screen is refused while map-point selection is active, so the cancel and
			// OK buttons are not left behind.
			if (moMapView.isSelectingPoint()) {
				Toast.makeText(CarHelpActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
			} else{
				Intent intent = new Intent(CarHelpActivity.this, UserCenterActivity.class);
				
					startActivity(intent);	
								
			}
		}
	};	
	
	/**
	 * @Description: 头部搜索框--“图标样式”的监听器	
	 */
	private View.OnClickListener headSearchListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AppContext aContext = (AppContext) getApplication();
			if (!aContext.isNetworkConnected()) {
				Toast.makeText(CarHelpActivity.this,
						getString(R.string.network_not_connected), Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (moMapView.isSelectingPoint()) {
				Toast.makeText(CarHelpActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT)
						.show();
				return;	
			}
			// footerSwitch disables the image of the selected tab, so an enabled find-me image
			// means the find-me tab is not selected. In that case the header box holds an address
			// keyword; when the find-me tab is selected it holds a phone number.
			if(moImgFindMe.isEnabled()) {	//定位图标状态为enable(激活)时，
				mbIsSearchAdd = true;
				String sKeyword = moHeadEditText.getText().toString();
				if (StringUtils.isEmpty(sKeyword)) {
					Toast.makeText(CarHelpActivity.this, "请输入搜索地址", Toast.LENGTH_SHORT).show();
					return;
				}
				// The POI search is asynchronous. onGetPoiResult dismisses the progress dialog
				// shown below and draws the results.
				moSearch.poiSearchInCity("西安", sKeyword);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				mProgress = ProgressDialog.show(v.getContext(), null, "搜索中···", true,
						true);
			} else {
				// With the find-me tab selected, the box text is taken as a phone number and
				// passed on unchecked except for being non-empty.
				String tel = moHeadEditText.getText().toString();
				if(StringUtils.isEmpty(tel)) {
					Toast.makeText(CarHelpActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mProgress = ProgressDialog.show(v.getContext(), null, "搜索中···", true,true);
					findMeSearch(tel);
				}
			}
		}
	};
	
	/**
	 * Searches the keyword from the import-address box. Unlike the header search, it first clears
	 * every overlay, the tapped POI point and the loading flag, so onGetPoiResult starts from an
	 * empty map, and it shows no progress dialog.
	 */
	private View.OnClickListener importAddressBtnListener = new View.OnClickListener() {
		public void onClick(View poView) {
			AppContext aContext = (AppContext) getApplication();
			if (!aContext.isNetworkConnected()) {
				Toast.makeText(CarHelpActivity.this,
						getString(R.string.network_not_connected), Toast.LENGTH_LONG)
						.show();
				return;
			}
			String sKeyword = moEditAddress.getText().toString();
			if (StringUtils.isEmpty(sKeyword)) {
				Toast.makeText(CarHelpActivity.this, "请输入搜索地址", Toast.LENGTH_SHORT).show();
				return;
			}
			
			moSearch.poiSearchInCity("西安", sKeyword);
			imm.hideSoftInputFromWindow(poView.getWindowToken(), 0);
			moMapView.getOverlays().remove(moRouteOverlay);
			moMapView.getOverlays().clear();
			moMapView.refresh();
			moSearchAddress = null;
			mbLoadingParks = false;
		}
	};
	
	/**
	 * Closes the address box and goes back to the default view. It empties the results and
	 * overlays, then reloads around the device fix with a fixed 5 km radius. If moCurPoint is
	 * still null, loadParkLocs waits for a fix on its worker thread.
	 */
	private View.OnClickListener clearSearchBtnListener = new View.OnClickListener() {
		public void onClick(View poView) {
			moBtnFindMe.setVisibility(Button.VISIBLE);
			moLayoutImportAddress.setVisibility(LinearLayout.GONE);
			if (moParks != null) {
				moParks.clear();
			}
			moMapView.getOverlays().remove(moRouteOverlay);
			moMapView.getOverlays().clear();
			moMapView.refresh();
			moSearchAddress = null;
			mbLoadingParks = false;
			mbThreadStop = false;
			loadParkLocs(moCurPoint,5);
			moEditAddress.clearFocus();
		}
	};
	
	/**
	 * The map manager is created once and kept on the application object, and it is initialised
	 * before setContentView inflates the layout that holds the map view. If it already exists, it
	 * is reused.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext app = (AppContext)this.getApplication();  
		if (app.mBMapManager == null) {
		    app.mBMapManager = new BMapManager(getApplicationContext());
		    /**
		     * 如果BMapManager没有初始化则初始化BMapManager
		     */
		    app.mBMapManager.init(new AppContext.MyGeneralListener());
		}
		
		setContentView(R.layout.activity_car_help);

		setHandler();
		initWidgets();
		initSearch();
		setEventListeners();
		// The advert load comes last and stands alone. Its result only touches the advert frame.
		initImageSwitchData();

	}

	/**
	 * Dialogs still on screen are dismissed and cleared first. Then the search, the location
	 * client and the map view are released, before the activity itself is destroyed.
	 */
	@Override
	protected void onDestroy() {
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

	/**
	 * Location updates stop while the screen is hidden. mbThreadStop also blocks the case-4 redraw
	 * until onResume or a new result clears it.
	 */
	@Override
	protected void onPause() {
		moMapView.onPause();
		moLocClient.stop();
		mbThreadStop = true;
		super.onPause();
	}

	/**
	 * Resume handles at most one pending request from another screen. Cache.NAVIGATE plans a route
	 * to Cache.SELECTED_PARK, and Cache.SHAKE_CARHELP starts a shake search. The user is re-read
	 * on every resume so a registration made in UserCenterActivity is picked up. Markers are
	 * redrawn unless navigation, a phone lookup or a shake owns the map.
	 */
	@Override
	protected void onResume() {
		moMapView.onResume();
		moLocClient.start();
		getUserInfo();
		if (Cache.NAVIGATE) {
			Cache.NAVIGATE = false;
			// The selected entry is read by driveTo before it is cleared, and the flag is reset
			// first so the route is requested only once.
			driveTo(Cache.SELECTED_PARK);
			Cache.SELECTED_PARK = null;
			mbThreadStop = false;
		} else if (Cache.SHAKE_CARHELP) {
			shakePark();
			Log.d("myDebug","调用摇一摇方法成功");
    	} else if (moParksOverlay != null && moParks != null) {
			mbThreadStop = false;
		}
		
		if (!Cache.NAVIGATING && !Cache.FIND_ME && !mbInShake) {
			setParkLocs();
		}
		if(moreDialog != null && moreDialog.isShowing()) {
			moreDialog.dismiss();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle poSavedInstanceState) {
		super.onSaveInstanceState(poSavedInstanceState);
		moMapView.onSaveInstanceState(poSavedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle poSavedInstanceState) {
		super.onRestoreInstanceState(poSavedInstanceState);
		moMapView.onRestoreInstanceState(poSavedInstanceState);
	}

	/**
	 * Starts a driving-route search from the device fix to the entry's "lat" and "lng" strings,
	 * each scaled to integer microdegrees. For example, a lat of "34.25" becomes 34250000. A
	 * missing or non-numeric value throws from Double.parseDouble. The route is drawn in
	 * onGetDrivingRouteResult.
	 */
	private void driveTo(Map<String, String> poTarget) {
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = moCurPoint;
		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = new GeoPoint(
				(int) (Double.parseDouble(poTarget.get("lat")) * 1E6),
				(int) (Double.parseDouble(poTarget.get("lng")) * 1E6));
		moSearch.drivingSearch("西安", stNode, "西安", enNode);
	}

	/**
	 * Binds every view and header control and builds the more dialog, the map, the location client
	 * and the offline-map helper. It then resets the shared state that the rest of the class
	 * relies on.
	 */
	private void initWidgets() {
		moLayoutSearch = (LinearLayout) findViewById(R.id.car_help_layout_search);		
		moLayoutOfflineMap = (LinearLayout) findViewById(R.id.car_help_layout_offline_map);
		moLayoutShake = (LinearLayout) findViewById(R.id.car_help_layout_shake);
		moLayoutList = (LinearLayout) findViewById(R.id.car_help_layout_list);
		moLayoutFindMe = (LinearLayout) findViewById(R.id.car_help_layout_findme);
		moBtnFindMe = (Button) findViewById(R.id.car_help_btn_find_me);
		moBtnZoomIn = (Button) findViewById(R.id.car_help_btn_zoom_in);
		moBtnZoomOut = (Button) findViewById(R.id.car_help_btn_zoom_out);
		moBtnCancel = (Button) findViewById(R.id.car_help_btn_cancel);
		moBtnOk = (Button) findViewById(R.id.car_help_btn_ok);
		moImgSearch = (ImageView) findViewById(R.id.car_help_img_search);
		moImgList = (ImageView) findViewById(R.id.car_help_img_list);
		moImgOfflineMap = (ImageView) findViewById(R.id.car_help_img_offline_map);
		moImgShake = (ImageView) findViewById(R.id.car_help_img_shake);
		moImgFindMe = (ImageView) findViewById(R.id.car_help_img_findme);
		moTextSearch = (TextView) findViewById(R.id.car_help_text_search);
		moTextList = (TextView) findViewById(R.id.car_help_text_list);
		moTextOfflineMap = (TextView) findViewById(R.id.car_help_text_offline_map);
		moTextShake = (TextView) findViewById(R.id.car_help_text_shake);
		moTextFindMe = (TextView) findViewById(R.id.car_help_text_findme);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		moLayoutImportAddress = (LinearLayout) findViewById(R.id.car_help_layout_import_address);
		moEditAddress = (EditText) findViewById(R.id.car_help_edit_import_address);
		moBtnAddress = (Button) findViewById(R.id.car_help_btn_import_address);
		moBtnClearSearch = (Button) findViewById(R.id.car_help_btn_clear_search);
		moBtnAddress.setOnClickListener(importAddressBtnListener);
		moBtnClearSearch.setOnClickListener(clearSearchBtnListener);
		mADlayout = (FrameLayout) findViewById(R.id.car_help_framelayout);
		
		moHeadEditText = (EditText) findViewById(R.id.car_help_head_edit);
		moHeadSearch = (ImageView) findViewById(R.id.car_help_head_search);
		moHeadUserCenter = (ImageView) findViewById(R.id.car_help_head_usercenter);
		mHeadBack = (ImageView) findViewById(R.id.car_help_home_back);
	    mHeadBack.setOnClickListener(UIHelper.finish(this)); 	
		moHeadMore = (ImageView) findViewById(R.id.car_help_head_more);
		
		moHeadMore.setOnClickListener(headMoreClickListener);
		moHeadShare = (TextView ) findViewById(R.id.car_help_head_share);
		moHeadShare.setOnClickListener(shareClickListener);
		moHeadUserCenter.setOnClickListener(headUserClickListener);	
		moHeadSearch.setOnClickListener(headSearchListener);	
		
		
		moreDialog = new HeadMoreDialog(this);
		mMoreTitle = (TextView)moreDialog.findViewById(R.id.head_more_title);
		mMoreShake = (TextView)moreDialog.findViewById(R.id.head_more_shake);
		
		mMoreTitle.setOnClickListener(headMoreClickListener);
		
		mMoreShake.setOnClickListener(headMoreClickListener);
		// moParks is set to null here, replacing the empty list from its declaration. Every reader
		// must handle null until a load assigns a list.
		moMenu = null;
		moParks = null;
		mbThreadStop = true;
		mbLoadingParks = false;
		moTimerThread = null;
		// The default radius is 0.5 km. The distance submenu can change it to 1.0, 1.5 or 2.0.
		moCurDistance = 0.5f;
		moMapView = (CarHelpMapView) findViewById(R.id.car_help_map_view);
		moMapView.setActivity(CarHelpActivity.this);
		moMapView.setBuiltInZoomControls(false);
		moMapView.setDoubleClickZooming(true);
		moMapView.setSatellite(false);
		moMapView.setTraffic(false);
		moMapCtrl = moMapView.getController();
		
		moLocClient = new LocationClient(getApplicationContext());
		moLocData = new LocationData();		
		
		moLocListener = new MyLocationListener();
		
		//注册监听函数
		moLocClient.registerLocationListener(moLocListener);
		mbInShake = false;
		mbIsFindMe = false;	
		
		//定位通知
		moNotifier = new BDNotifyListener() {
				
			@Override
			public void onNotify(BDLocation mlocation, float distance) {
					
				
			}
		}; 
		//设置一个固定的定位通知位置
		moNotifier.SetNotifyLocation(34.259378, 108.955622, 3000, "bd09ll");
		//定位管理器注册定位通知
		moLocClient.registerNotify(moNotifier);

		//配置定位sdk各配置参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置三种模式
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(8000); //设置扫描时间间隔
		option.setIsNeedAddress(true); //设置定位是否需要地址信息，默认不用
		option.setNeedDeviceDirect(true); //设置是否需要设备方向结果
		// With a scan span set, the client keeps sending fixes to MyLocationListener. Only the
		// first accepted fix triggers a load.
		moLocClient.setLocOption(option);
			
		// The client is started here and again in onResume. The first request is sent only if it
		// reports itself started.
		moLocClient.start();
		
		//进行第一次定位请求
		if (moLocClient != null && moLocClient.isStarted()) {
			moLocClient.requestLocation();
		}

		// A default zoom and centre are set so the map shows something before the first fix
		// arrives.
		moMapCtrl.setZoom(16);
		moMapCtrl.enableClick(true);
		
		//设置一个默认的地图中心点
		moMapCtrl.setCenter(new GeoPoint(34259378,108955622));
		
		//当前位置图层
		moLocOverlay = new MyLocationOverlay(moMapView);
		moLocOverlay.setData(moLocData);
		moLocOverlay.enableCompass();
		moOfflineMap = new MKOfflineMap();
		// Download progress arrives as TYPE_DOWNLOAD_UPDATE, with piState used as the id passed to
		// getUpdateInfo. The ratio runs from 0 to 100 and drives the horizontal dialog. At 100 the
		// dialog is dismissed and set to null, so a repeated 100 update does not show the restart
		// notice twice.
		moOfflineMap.init(moMapCtrl, new MKOfflineMapListener() {
			public void onGetOfflineMapState(int piType, int piState) {
				switch (piType) {
				case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:					
					MKOLUpdateElement loUpdate = moOfflineMap.getUpdateInfo(piState);
					if (loUpdate != null) {
						if (moDownOfflineMapProgress != null) {
							moDownOfflineMapProgress.setProgress(loUpdate.ratio);
						}
						if (loUpdate.ratio == 100 && moDownOfflineMapProgress != null) {
							moDownOfflineMapProgress.dismiss();
							moDownOfflineMapProgress = null;
							AlertDialog.Builder loBuilder = new AlertDialog.Builder(CarHelpActivity.this);
							loBuilder.setMessage("离线地图包下载完毕，请您手动重启本应用，以使离线包生效");
							loBuilder.setPositiveButton("确定", null);
							loBuilder.setTitle("提示");
							loBuilder.create().show();
						}
					}
					break;
				}
			}
		});
		moOfflineMap.scan(true);
		
		// The location overlay is the only overlay at start. Later code removes and re-adds it to
		// keep it on top.
		moMapView.getOverlays().add(moLocOverlay);
		moMapView.refresh();
	}
	
	/**
	 * @Description: 初始化广告轮播
	 */
	private void initImageSwitch(){
		Log.d("myDebug","测试滚动广告资源传递:"+mImageSwitchList.size());
		// The side buffer equals the number of pictures. Selection, time span and the auto-flow
		// timer are set after the adapter and indicator are attached.
		viewFlow = (ViewFlow) findViewById(R.id.car_help_viewflow);
		viewFlow.setAdapter(new ImageAdapter(this, mImageSwitchList,advert));
		viewFlow.setmSideBuffer(mImageSwitchList.size()); // 实际图片张数
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.car_help_viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}
	
	/**
	 * @Description: 得到轮播图片的路径地址
	 */
	private void initImageSwitchData() {
		// what carries the advert's own result code. With 1, the picture list is taken from the
		// advert and the frame is shown, then hidden again if the list is empty. -1 toasts the
		// exception, and 0 hides the frame.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					advert = (Advert) msg.obj; // 将得到的广告对象赋给全局变量
					mImageSwitchList = advert.getAdPicList();
					mADlayout.setVisibility(View.VISIBLE);
					if(mImageSwitchList.size() == 0) {
						mADlayout.setVisibility(View.GONE);
					} else {
						initImageSwitch();//初始化广告图							
					}
				} else if (msg.what == -1) {
					Log.d("myDebug","首页广告Handler失败");
					((AppException) msg.obj).makeToast(CarHelpActivity.this);
				}
				if (msg.what == 0) {
					mADlayout.setVisibility(View.GONE);
				}
			}
		};
		this.loadImageSwitch(handler);
	}
	
	/**
	 * @Description: 启动线程，加载广告信息数据
	 * @param   Handler
	 */
	private void loadImageSwitch(final Handler handler) {
		// Without a network connection, no message is sent, so the advert frame keeps the
		// visibility it has in the layout.
		final AppContext aContext = (AppContext) getApplication();
		if(!aContext.isNetworkConnected()) {
			Toast.makeText(this,
					getString(R.string.network_not_connected), Toast.LENGTH_LONG)
					.show();
			return;
		} else {
			new Thread() {
				@Override
				public void run() {
					AppContext ac = (AppContext) getApplication();
					Message msg = new Message();					
					try {
						// The response code becomes msg.what, so the 1 and 0 branches of the
						// handler follow what the server returned.
						Advert advert = ac.getAdvert(22, 22, 3);
						msg.what = advert.getCode();
						msg.obj = advert;
						Log.d("myDebug","线程加载滚动广告成功"+msg.what);
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						Log.d("myDebug","线程加载滚动广告失败"+msg.what);
					}
					handler.sendMessage(msg);
				}
			}.start();			
		}

	}
	
	/**
	 * @Description: 根据手机号搜索位置
	 * @param   String手机号
	 */
	private void findMeSearch(String phone) {
		// On what 1 with both coordinates present, all earlier results, route, selection and shake
		// state are dropped. moParks then holds one entry at the returned position, which is drawn
		// and centred. A list is created if moParks is still null from initWidgets.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}
				if(msg.what == 1) {	 //搜索成功
					mFindMe = (FindMe) msg.obj;
					if(!(StringUtils.isEmpty(mFindMe.getLng())) && !(StringUtils.isEmpty(mFindMe.getLat()))) { //搜索到的位置数据不为空	
						Toast.makeText(CarHelpActivity.this, "获取位置成功", Toast.LENGTH_SHORT).show();
						moMapView.delSelPoint();
						mbInShake = false;
						Cache.NAVIGATING = false;
						if (moParks != null) {
							moParks.clear();
						} else {
							moParks = new ArrayList<Map<String, String>>();
						}
						moMapView.getOverlays().remove(moRouteOverlay);
						moMapView.getOverlays().clear();
						moMapView.refresh();
						moSearchAddress = null;
						mbLoadingParks = false;
						double share_lat = Double.parseDouble(mFindMe.getLat()); //位置纬度
						double share_lng = Double.parseDouble(mFindMe.getLng()); //位置经度
						Map<String, String> loPark = new HashMap<String, String>();
						loPark.put("lng", mFindMe.getLng());
						loPark.put("lat", mFindMe.getLat());
						loPark.put("name", "人找人");
						// A flat of "3" makes setParkLocs use its third marker for this entry.
						loPark.put("flat", "3");
						moParks.add(loPark);
						Log.d("myDebug","测试定位：" + mFindMe.getLng() + "," + mFindMe.getLat());
						setParkLocs();
						// GeoPoint takes latitude first, both in microdegrees, the reverse of the
						// lng-then-lat order used by loadShare.
						GeoPoint Point = new GeoPoint((int)(share_lat * 1E6), (int)(share_lng * 1E6));
						moMapView.getController().animateTo(Point);
					}else {
						Toast.makeText(CarHelpActivity.this, "获取位置失败", Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what == 0) {
					Toast.makeText(CarHelpActivity.this, "获取位置失败", Toast.LENGTH_SHORT).show();
				}else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(CarHelpActivity.this);
				}
			}
		};

		// This call passes fixed coordinates and flag 0 rather than the device position. The phone
		// number is the value that changes between calls.
		loadShare(handler, 22, 22, phone, 0);
		
	}
	
	/**
	 * Runs the findMe request off the main thread. Each handler is created on the main thread, so
	 * handleMessage runs there. what is the response code, or -1 with the AppException as obj.
	 */
	private void loadShare(final Handler handler,final double lng, final double lat, final String tel, final int flat) {
		new Thread() {
    		@Override
    		public void run() {
    			AppContext ac = (AppContext)getApplication();
    			Message msg = new Message();
    			try {
    				FindMe findMe = ac.findMe(lng, lat, tel, flat);
    				Log.d("myDebug", "测试定位："+lng+","+lat);
    				msg.what = findMe.getCode();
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
	 * @Description:获取用户信息 
	 */
	private void getUserInfo() {
		
		// Only what 1 replaces mUsers. When no cached user exists, the previous value stays.
		Handler handler = new Handler() {
			
			public void handleMessage(Message msg) {
				if(msg.what == 1) {				
					mUsers = (Users) msg.obj;
				} else {
					
				}
			}
		};
		readUserInfo(handler);
	}
	
	/**
	 * @Description:  从缓存中读取用户信息
	 * @param   Handler
	 */
	private void readUserInfo(final Handler handler) {
		new Thread() {
			public void run() {
				AppContext ac = (AppContext)getApplication();
				Message msg = new Message();
				// Reads the cached object stored under "userinfo". A null result is posted as -1.
				Users users = (Users)ac.readObject("userinfo");
				if(users != null) {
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
	 * Starts the download only when the city search returns exactly one record, using its cityID.
	 * No match, several matches or a refused start all dismiss the progress dialog that the caller
	 * showed and report by toast. Otherwise progress arrives through the listener set in
	 * initWidgets.
	 */
	private void downOfflineMap() {
		ArrayList<MKOLSearchRecord> loRecords = moOfflineMap.searchCity("西安");
		if (loRecords != null && loRecords.size() == 1) {
			boolean lbStart = moOfflineMap.start(loRecords.get(0).cityID);
			if (!lbStart) {
				moDownOfflineMapProgress.dismiss();
				Toast.makeText(CarHelpActivity.this, "下载西安的离线地图失败", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			moDownOfflineMapProgress.dismiss();
			Toast.makeText(CarHelpActivity.this, "未找到西安的离线地图", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shows the search menu as a dialog anchored bottom-left, 60 dp above the bottom. dimAmount 0
	 * keeps the map undimmed even though FLAG_DIM_BEHIND is set. The custom layout is set on the
	 * window after show(), and the two items are looked up in it afterwards.
	 */
	private void inflateSearchMenu() {
		moMenu = new AlertDialog.Builder(this).create();
		LayoutParams loParams = new LayoutParams();
		loParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		loParams.flags = LayoutParams.FLAG_DIM_BEHIND;
		loParams.dimAmount = 0;
		loParams.x = 0;
		loParams.y = Helper.dip2px(this, 60);
		moMenu.getWindow().setAttributes(loParams);
		moMenu.setCanceledOnTouchOutside(true);
		moMenu.show();
		moMenu.getWindow().setContentView(R.layout.menu_search);

		// The array is final so the anonymous listeners can highlight one item and clear the
		// other.
		final LinearLayout[] laItems = {
				(LinearLayout) moMenu.findViewById(R.id.menu_search_distance),
				(LinearLayout) moMenu.findViewById(R.id.menu_search_location) };
		for (LinearLayout loItem : laItems) {
			loItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View poView) {
					int liId = poView.getId();
					switch (liId) {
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
					}
				}
			});
		}
	}

	/**
	 * Replaces any open submenu with the radius choices, placed 150 dp to the right of the main
	 * menu. A choice sets moCurDistance and closes both menus. It then searches around the
	 * selected map point if there is one, else the tapped POI, else the device fix. For example,
	 * picking the 1500 item loads within 1.5 km.
	 */
	private void inflateSearchDistanceMenu() {
		if (moSubMenu != null) {
			moSubMenu.dismiss();
			moSubMenu = null;
		}
		moSubMenu = new AlertDialog.Builder(this).create();
		LayoutParams loParams = new LayoutParams();
		loParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		loParams.flags = LayoutParams.FLAG_DIM_BEHIND;
		loParams.dimAmount = 0;
		loParams.x = Helper.dip2px(this, 150);
		loParams.y = Helper.dip2px(this, 60);
		moSubMenu.getWindow().setAttributes(loParams);
		moSubMenu.setCanceledOnTouchOutside(true);
		moSubMenu.show();
		moSubMenu.getWindow().setContentView(R.layout.menu_search_distance);

		TextView[] laItems = {
				(TextView) moSubMenu
						.findViewById(R.id.menu_search_distance_500),
				(TextView) moSubMenu
						.findViewById(R.id.menu_search_distance_1000),
				(TextView) moSubMenu
						.findViewById(R.id.menu_search_distance_1500),
				(TextView) moSubMenu
						.findViewById(R.id.menu_search_distance_2000) };
		for (TextView loItem : laItems) {
			loItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View poView) {
					int liId = poView.getId();
					switch (liId) {
					case R.id.menu_search_distance_500:
						moCurDistance = 0.5f;
						break;
					case R.id.menu_search_distance_1000:
						moCurDistance = 1.0f;
						break;
					case R.id.menu_search_distance_1500:
						moCurDistance = 1.5f;
						break;
					case R.id.menu_search_distance_2000:
						moCurDistance = 2.0f;
						break;
					}
					moSubMenu.dismiss();
					moMenu.dismiss();
					moSubMenu = null;
					GeoPoint loPoint;
					if (moMapView.getSelPoint() != null) {
						loPoint = moMapView.getSelPoint();
					} else if (moSearchAddress != null) {
						loPoint = moSearchAddress;
					} else {
						loPoint = moCurPoint;
					}
					
					if (moParks != null) {
						moParks.clear();
					}
					// The old markers are removed before loading, so only the new results appear
					// once case 0 draws them.
					moMapView.getOverlays().remove(moParksOverlay);
					loadParkLocs(loPoint, moCurDistance);
				}
			});
		}
	}

	/**
	 * Replaces any open submenu with the centre choices. "My location" drops the selection and all
	 * overlays and loads around the device fix with the current radius. "Map point" enters
	 * selection mode. Both close the menus.
	 */
	private void inflateSearchLocationMenu() {
		if (moSubMenu != null) {
			moSubMenu.dismiss();
			moSubMenu = null;
		}
		moSubMenu = new AlertDialog.Builder(this).create();
		LayoutParams loParams = new LayoutParams();
		loParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		loParams.flags = LayoutParams.FLAG_DIM_BEHIND;
		loParams.dimAmount = 0;
		loParams.x = Helper.dip2px(this, 150);
		loParams.y = Helper.dip2px(this, 60);
		moSubMenu.getWindow().setAttributes(loParams);
		moSubMenu.setCanceledOnTouchOutside(true);
		moSubMenu.show();
		moSubMenu.getWindow().setContentView(R.layout.menu_search_location);

		TextView[] laItems = {
				(TextView) moSubMenu
						.findViewById(R.id.menu_search_location_my_location),
				(TextView) moSubMenu
						.findViewById(R.id.menu_search_location_map_point) };
		for (TextView loItem : laItems) {
			loItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View poView) {
					int liId = poView.getId();
					switch (liId) {
					case R.id.menu_search_location_my_location:
						moMapView.delSelPoint();
						moMapView.getOverlays().clear();
						moMapView.refresh();
						
						loadParkLocs(moCurPoint, moCurDistance);
						break;
					case R.id.menu_search_location_map_point:
						initForSelMapPoint();
						break;
					}
					moSubMenu.dismiss();
					moMenu.dismiss();
					moSubMenu = null;
				}
			});
		}
	}

	/**
	 * Map-point selection is refused while a tapped POI is the active centre. Otherwise it pauses
	 * the case-4 refresh, shows the cancel and OK buttons, and clears the overlays so only the
	 * user's tap is shown.
	 */
	private void initForSelMapPoint() {
		if (moSearchAddress != null) {
			Toast.makeText(CarHelpActivity.this, "请先结束上次搜索", Toast.LENGTH_SHORT).show();
		} else {
			mbThreadStop = true;
			moBtnCancel.setVisibility(Button.VISIBLE);
			moBtnOk.setVisibility(Button.VISIBLE);
			moBtnFindMe.setVisibility(Button.VISIBLE);
			moMapView.setSelectingPoint(true);
			moMapView.getOverlays().clear();
			moMapView.refresh();
		}
	}

	/**
	 * Leaves selection mode without removing the selected point, so the OK handler can still read
	 * it afterwards. The location overlay is moved back to the top and refreshes resume.
	 */
	private void backFromSelMapPoint() {
		moBtnCancel.setVisibility(Button.GONE);
		moBtnOk.setVisibility(Button.GONE);
		moBtnFindMe.setVisibility(Button.VISIBLE);
		moMapView.setSelectingPoint(false);
		if (moLocOverlay != null) {
			moMapView.getOverlays().remove(moLocOverlay);
			moMapView.getOverlays().add(moLocOverlay);
			mbThreadStop = false;
		}
	}

	/**
	 * Only the given layout gets the footer background; the other four are made transparent.
	 */
	private void select_foot_btn(LinearLayout poBtn) {
		LinearLayout[] laBtns = { moLayoutSearch, moLayoutOfflineMap,
				moLayoutShake, moLayoutList, moLayoutFindMe };
		for (LinearLayout loBtn : laBtns) {
			if (poBtn == loBtn) {
				loBtn.setBackgroundResource(R.drawable.btn_foot_bar);
			} else {
				loBtn.setBackgroundResource(android.R.color.transparent);
			}
		}
	}

	/**
	 * The chosen tab's icon is disabled and its text turns blue; every other tab is enabled and
	 * grey. headSearchListener relies on this to tell whether the find-me tab is active. The
	 * find-me tab swaps the header user-centre icon for the share label. Any other tab redraws the
	 * markers unless a route is being shown.
	 */
	private void footerSwitch(LinearLayout poBtn) {
		// 搜索
		if (poBtn == moLayoutSearch) {
			moImgSearch.setEnabled(false);
			moTextSearch.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgSearch.setEnabled(true);
			moTextSearch.setTextColor(Color.parseColor("#444444"));
		}
		
		// 列表
		if (poBtn == moLayoutList) {
			moImgList.setEnabled(false);
			moTextList.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgList.setEnabled(true);
			moTextList.setTextColor(Color.parseColor("#444444"));
		}
		
		// 离线地图
		if (poBtn == moLayoutOfflineMap) {
			moImgOfflineMap.setEnabled(false);
			moTextOfflineMap.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgOfflineMap.setEnabled(true);
			moTextOfflineMap.setTextColor(Color.parseColor("#444444"));
		}
		
		// 摇一摇
		if (poBtn == moLayoutShake) {
			moImgShake.setEnabled(false);
			moTextShake.setTextColor(Color.parseColor("#00afff"));
		} else {
			moImgShake.setEnabled(true);
			moTextShake.setTextColor(Color.parseColor("#444444"));
		}
		
		// 定位
		if (poBtn == moLayoutFindMe) {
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
		moLayoutSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				// The search tab ignores taps silently during map-point selection, while the other
				// tabs show a toast.
				if (!moMapView.isSelectingPoint()) {
					footerSwitch(moLayoutSearch);
					inflateSearchMenu();
				}
			}
		});
		
		moLayoutShake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(CarHelpActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT)
							.show();
				}else {
					footerSwitch(moLayoutShake);
					if (mbInShake) {
						Toast.makeText(CarHelpActivity.this,
								"上一次摇一摇还没有结束，请稍等！", Toast.LENGTH_SHORT)
								.show();
					}else {
						mbThreadStop = true;
						Intent carHelpIntent = new Intent();
						carHelpIntent.setClass(CarHelpActivity.this, ShakeCarHelpActivity.class);
						startActivity(carHelpIntent);
					}
				}
			}
		});
		
		moLayoutOfflineMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(CarHelpActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
				}else {
					footerSwitch(moLayoutOfflineMap);
					// The update records are scanned for one city name. The labelled break leaves
					// the if block at the first match.
					ArrayList<MKOLUpdateElement> loRecords = moOfflineMap.getAllUpdateInfo();
					boolean lbOfflineExists = false;
					out:
					if (loRecords != null) {
						for (MKOLUpdateElement r : loRecords) {
							Log.v("shit", r.cityName);
							if (r.cityName.equals("西安市")) {
								lbOfflineExists = true;
								break out;
							}
						}
					}
					AlertDialog.Builder loBuilder = new AlertDialog.Builder(CarHelpActivity.this);
					if (lbOfflineExists) {
						loBuilder.setMessage("您已下载过离线地图包，不需要再次下载");
						loBuilder.setPositiveButton("确定", null);
					} else {// 没有下载过离线包
						loBuilder.setMessage("离线地图包大约占空间4.3M，请选择网络状况较好的环境进行下载。\n您确定要下载么？");
						// The progress dialog is created before downOfflineMap runs, because both
						// downOfflineMap and the offline listener use the field.
						loBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface poDialog, int piWhich) {
								moDownOfflineMapProgress = new ProgressDialog(CarHelpActivity.this);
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
		
		moLayoutList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(CarHelpActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT).show();
				}else {
					footerSwitch(moLayoutList);
					if (moParks == null || moParks.size() == 0) {
						Toast.makeText(CarHelpActivity.this, "没有数据，请搜索", Toast.LENGTH_SHORT)
								.show();
					}else {
						Cache.PARKS = moParks;
						Intent loIntent = new Intent();
						loIntent.setClass(CarHelpActivity.this, CarHelpListActivity.class);
						startActivity(loIntent);
					}
				}
			}
		});
		
		// Switches to phone lookup. It clears any route, pop-up and selection, puts an empty
		// ParksOverlay with a different marker on the map, keeps the location overlay on top, and
		// recentres on the last fix held in moLocData.
		moLayoutFindMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				if (moMapView.isSelectingPoint()) {
					Toast.makeText(CarHelpActivity.this, "请先结束地图选点搜索", Toast.LENGTH_SHORT)
							.show();
				} else {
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
					Drawable loMark = CarHelpActivity.this.getResources().getDrawable(R.drawable.ic_one_card);
					moParksOverlay = new ParksOverlay(loMark, moMapView);
					moLocOverlay.setData(moLocData);
					moMapView.getOverlays().add(moParksOverlay);
					//保证图层地址始终在所有图层的最上端
					if (moLocOverlay != null) {
						moMapView.getOverlays().remove(moLocOverlay);
						moMapView.getOverlays().add(moLocOverlay);
					}
					moMapView.refresh();
					// moCurPoint is rebuilt from moLocData in microdegrees; for example, 34.25
					// becomes 34250000.
					moCurPoint = new GeoPoint((int) (moLocData.latitude * 1E6),
							(int) (moLocData.longitude * 1E6));
					moMapCtrl.animateTo(moCurPoint);
				}
			}
		});
		
		//取消选址按钮
		moBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				backFromSelMapPoint();
				moMapView.delSelPoint();
				Cache.NAVIGATING = false;
				moMapView.getOverlays().clear();
				moMapView.refresh();
				moMapView.getOverlays().remove(moLocOverlay);
				moMapView.getOverlays().add(moLocOverlay);
				moMapView.getOverlays().add(moParksOverlay);
				if (moRouteOverlay != null) {
					moMapView.getOverlays().add(moRouteOverlay);
				}
				moMapView.refresh();
				if (moParks != null) {
					setParkLocs();
				}
			}
		});
		//确定选址按钮
		moBtnOk.setOnClickListener(new View.OnClickListener() {
			// Needs a tapped point. The point is kept after leaving selection mode, so case 0 of
			// moHandler sees getSelPoint non-null and skips its full map reset.
			public void onClick(View poView) {
				if (moMapView.getSelPoint() == null) {
					AlertDialog.Builder loBuilder = new AlertDialog.Builder(CarHelpActivity.this);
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
				// moCurPoint is null until the first accepted fix.
				if (moCurPoint == null) {
					Toast.makeText(CarHelpActivity.this, "正在定位，请稍后...", Toast.LENGTH_SHORT).show();
				} else {
					moMapCtrl.animateTo(moCurPoint);
				}
			}
		});
	}

	/**
	 * Binds the search to the application's map manager created in onCreate. Only the POI and
	 * driving-route callbacks do any work.
	 */
	private void initSearch() {
		moSearch = new MKSearch();
		AppContext ac = (AppContext)getApplication();
		moSearch.init(ac.mBMapManager, new MKSearchListener() {
			public void onGetPoiResult(MKPoiResult poRes, int piType, int piError) {
				
				
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}
				// Error 100 means no result. Error 0 with a non-null result is drawn. Any other
				// case is reported as a generic error.
				if (piError == 100) { // 未找到结果
					Toast.makeText(CarHelpActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				} else if (piError == 0 && poRes != null) {
					myPoiOverlay = new MyPoiOverlay(CarHelpActivity.this, moMapView);
					int iCurResultCount = poRes.getNumPois();
					
					moMapView.delSelPoint();
					if (moParks != null) {
						moParks.clear();
					}
					mbThreadStop = false;
					mbLoadingParks = false;
					moBtnFindMe.setVisibility(Button.VISIBLE);
					//当poi(查询的地址)只有1个时
					if(iCurResultCount == 1) {
						GeoPoint Point = null;
						myPoiOverlay.setData(poRes.getAllPoi());
						// infos must be the list given to the overlay, because onTap uses overlay
						// indexes to look up entries in it.
						infos = poRes.getAllPoi();
						moMapView.getOverlays().clear();
						moMapView.getOverlays().add(myPoiOverlay);
						moMapView.refresh();
						for (MKPoiInfo mi : poRes.getAllPoi()) {
							if (mi.pt != null) {
								Point = mi.pt;
								break;
							}
						}
						if (Point != null) {
							moMapView.getController().animateTo(Point);
							loadParkLocs(Point, moCurDistance);
						}
					}
					//当返回的poi有多个时
					else {
						myPoiOverlay.setData(poRes.getAllPoi());
						moMapView.getOverlays().clear();
						moMapView.getOverlays().add(myPoiOverlay);
						moMapView.refresh();

						infos = poRes.getAllPoi();
						Toast.makeText(CarHelpActivity.this, "请点详细位置查看救援信息", Toast.LENGTH_LONG).show();

						GeoPoint Point = null;
						for (MKPoiInfo mi : poRes.getAllPoi()) {
							if (mi.pt != null) {
								Point = mi.pt;
								break;
							}
						}
						if (Point != null) {
							moMapView.getController().animateTo(Point);
						}
					}
				} else {
					Toast.makeText(CarHelpActivity.this, "搜索出错啦..", Toast.LENGTH_LONG).show();
				}
			}
		
			
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
			public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {}
			public void onGetSuggestionResult(MKSuggestionResult suggestionResult,int iError) {}
			/**
			 * @param result 返回的类型为AddrInfo信息
			 * @param iError 错误码
			 * 
			 */
			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				
			}
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {}
			// Replaces any earlier route. It keeps the plan with the smallest getDistance: for
			// distances 5200, 4800 and 6100, plan 1 is kept. Only that plan's first route is
			// drawn, and the map moves to the start point.
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				if (error == 0 && res != null) {
					if (moRouteOverlay != null) {
						moMapView.getOverlays().remove(moRouteOverlay);
					}
					moMapView.getOverlays().remove(moRouteOverlay);
					moMapView.getOverlays().clear();
					moMapView.refresh();
					moSearchAddress = null;
					mbLoadingParks = false;
					moRouteOverlay = new RouteOverlay(CarHelpActivity.this, moMapView);
					int liCount = res.getNumPlan();
					MKRoutePlan loPlan = res.getPlan(0);
					for (int i = 1; i < liCount; i++) {
						if (loPlan.getDistance() > res.getPlan(i).getDistance()) {
							loPlan = res.getPlan(i);
						}
					}
					moRouteOverlay.setData(loPlan.getRoute(0));
					moMapView.getOverlays().add(moRouteOverlay);
					moMapView.refresh();
					moMapView.getController().animateTo(res.getStart().pt);
				} else {
					Toast.makeText(CarHelpActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
				
			}
		});
	}

	/**
	 * Handles results posted from worker threads on the main thread. 0 and 7 are park loads, 2 and
	 * 3 shake loads, 4 a marker rebuild, 6 draw-and-route to the first entry, and 8 and 9 offline
	 * download results.
	 */
	private void setHandler() {
		moHandler = new Handler() {
			public void handleMessage(Message poMsg) {
				String lsLoadMsg;
				String lsShakeMsg;
				String lsDownMsg;
				switch (poMsg.what) {
				// A load has finished. If it is empty and no address search has been made, the map
				// is reset to just the location overlay. If results exist and no map point is
				// selected, earlier state is cleared before drawing. A selected point and its
				// overlays are kept.
				case 0: // 加载附近救援信息成功
					moSearchAddress = null;
					mbLoadingParks = false;
					if (moParks.size() == 0) {
						Toast.makeText(CarHelpActivity.this, "没有搜到救援信息", Toast.LENGTH_LONG).show();
						if (mbIsSearchAdd) {
						} else {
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
						Toast.makeText(CarHelpActivity.this,
								"搜索到" + moParks.size() + "个救援信息",
								Toast.LENGTH_LONG).show();
						if (moMapView.getSelPoint() == null) {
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
				// Shake finished. mbInShake is cleared on both paths. An empty or null list
				// reports the radius in metres, for example 0.5 gives "500". Otherwise any pop-up
				// and selection are dropped and the results are drawn.
				case 2:
					Log.d("myDebug", "摇一摇Handle成功");
					if (moShakeProgress != null) {
						moShakeProgress.dismiss();
						moShakeProgress = null;
					}
					if (moParks == null || moParks.size() <= 0) {
						mbInShake = false;
						Toast.makeText(CarHelpActivity.this, "附近"+ String.valueOf((int)(moCurDistance * 1000)) +"米内找不到救援信息", Toast.LENGTH_LONG).show();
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
						Toast.makeText(CarHelpActivity.this,
								"搜索到" + moParks.size() + "个救援信息",
								Toast.LENGTH_LONG).show();
					}
					break;
				// Shake failed. The worker put the exception text under "msg".
				case 3:
					Log.d("myDebug", "摇一摇Handle失败");
					if (moShakeProgress != null) {
						moShakeProgress.dismiss();
						moShakeProgress = null;
					}
					mbInShake = false;
					lsShakeMsg = poMsg.getData().getString("msg");
					Toast.makeText(CarHelpActivity.this, lsShakeMsg, Toast.LENGTH_LONG).show();
					break;
				// Rebuilds the markers using the previous overlay's item points at the same
				// indexes, with the current names and tels. This expects the previous overlay to
				// hold at least moParks.size() items. It runs only while mbThreadStop is false.
				case 4:
					if (!mbThreadStop) {
						ParksOverlay loParksOverlay = moParksOverlay;
						Drawable loMark = CarHelpActivity.this.getResources().getDrawable(R.drawable.ic_car_help);
						moParksOverlay = new ParksOverlay(loMark, moMapView);
						for (int i = 0; i < moParks.size(); i++) {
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

				// Expects moParks to hold at least one entry, since it routes to the first one.
				case 6:
					if (moParks != null) {
						setParkLocs();
						driveTo(moParks.get(0));
						mbThreadStop = false;
					}
					break;
				// Load failure. The toast shows the exception text, and the case-4 refresh is
				// re-enabled.
				case 7:
					lsLoadMsg = poMsg.getData().getString("msg");
					Toast.makeText(CarHelpActivity.this, "获取附近救援信息失败：" + lsLoadMsg, Toast.LENGTH_SHORT).show();
					mbThreadStop = false;
					break;
				// Cases 8 and 9 both dismiss the download dialog, so they expect it to be showing.
				case 8:
					moDownOfflineMapProgress.dismiss();
					AlertDialog.Builder loBuilder = new AlertDialog.Builder(CarHelpActivity.this);
					loBuilder.setMessage("离线地图包下载完毕，请您手动重启本应用，以使离线包生效");
					loBuilder.setPositiveButton("确定", null);
					loBuilder.setTitle("提示");
					loBuilder.create().show();
					break;
				case 9:
					moDownOfflineMapProgress.dismiss();
					lsDownMsg = poMsg.getData().getString("msg");
					Toast.makeText(CarHelpActivity.this, "下载离线地图包失败：" + lsDownMsg, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	}

	/**
	 * 以geoPoint为中心搜索范围内的救援信息
	 * @param poGeoPoint 中心点经纬度
	 * @param pfDistance 半径（公里）
	 */
	@SuppressWarnings("static-access")
	private void loadParkLocs(final GeoPoint poGeoPoint, final float pfDistance) {
		
		// Without a network connection, nothing starts and mbLoadingParks stays unchanged.
		final AppContext aContext = (AppContext) getApplication();
		if (!aContext.isNetworkConnected()) {
			Toast.makeText(CarHelpActivity.this,
					getString(R.string.network_not_connected), Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		// A request that arrives while mbLoadingParks is set is dropped with a toast, not queued.
		if (mbLoadingParks) {
			Toast.makeText(CarHelpActivity.this, "上一次查询还未完成，请稍后！", Toast.LENGTH_SHORT).show();
		} else {
			// The location overlay is moved to the top before loading, so it stays visible while
			// the results are fetched.
			if (moLocOverlay != null) {
				moMapView.getOverlays().remove(moLocOverlay);	
				moMapView.getOverlays().add(moLocOverlay);
			}
			moMapView.refresh();
			mbThreadStop = true;
			mbLoadingParks = true;
			// The worker fetches results, assigns the list to moParks, and posts 0; on any
			// exception it posts 7. The map is animated from this thread.
			new Thread() {
				@Override
				public void run() {
					Message loMsg = new Message();
					GeoPoint loGeoPoint = poGeoPoint;
					try {
						// With no centre given, the worker sleeps in 100 ms steps until the
						// listener sets moCurPoint, then loads around that fix.
						if (loGeoPoint == null) {
							while (moCurPoint == null) {
								Thread.currentThread().sleep(100);
							}
							loGeoPoint = moCurPoint;
						}
						moMapView.getController().animateTo(loGeoPoint);
						AppContext ac = (AppContext)getApplication();
						// getCarHelp takes longitude, then latitude, in degrees, then the radius
						// in km. Microdegrees are divided by 1000000.0, so 34250000 becomes 34.25.
						CarHelp carHelp = ac.getCarHelp((loGeoPoint.getLongitudeE6() / 1000000.0),
								(loGeoPoint.getLatitudeE6() / 1000000.0),pfDistance);
						moParks = carHelp.getCarHelps();
						Log.d("myDebug", "车检首页加载数据，总共记录数:"+carHelp.getCarHelps().size());
						Log.d("myDebug", "车检首页加载数据，总共记录数" + moParks.size());
						Log.d("myDebug","车检测试当前范围转换>>>"+String.valueOf((int)(pfDistance * 1000)));
						// moHandler treats what 0 as a finished load. A failure is posted as 7,
						// with the exception text under "msg".
						loMsg.what = 0;
					} catch (Exception e) {
						Bundle loData = new Bundle();
						loData.putString("msg", e.toString());
						loMsg.what = 7;
						loMsg.setData(loData);
					}
					// The flag is cleared before posting, so case 0 and the next request both see
					// the load as finished.
					mbLoadingParks = false;
					moHandler.sendMessage(loMsg);
				}
			}.start();
		}
	}
	
	private void shakePark() {
		
		AppContext aContext = (AppContext) getApplication();
		if (!aContext.isNetworkConnected()) {
			Toast.makeText(CarHelpActivity.this,
					getString(R.string.network_not_connected), Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		// A coordinate of exactly 0.0 is taken to mean no fix has been received yet.
		if (moLon == 0.0 || moLat == 0.0) {
			Toast.makeText(CarHelpActivity.this, "定位还未完成，请稍后！", Toast.LENGTH_SHORT).show();
		} else {
			// The request flag is cleared first, so a later onResume does not start a second
			// shake.
			Cache.SHAKE_CARHELP = false;
			mbInShake = true;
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
			// This dialog cannot be cancelled, so it stays until case 2 or 3 dismisses it.
			moShakeProgress = ProgressDialog.show(CarHelpActivity.this, "提示", "正在获取" + String.valueOf((int)(moCurDistance * 1000)) + "米内的救援信息...", true, false);
			moShakeProgress.show();
			new Thread() {
				
				@Override
				public void run() {
					Message loMsg = new Message();
					final GeoPoint loGeoPoint = moCurPoint;//获取当前的地理坐标				
					Log.d("myDebug","摇一摇定位"+loGeoPoint.getLatitudeE6()+"-----"+loGeoPoint.getLongitudeE6());
					// moParks is set to null before the request, so after a failure it stays null
					// and readers see null.
					moParks = null;
					try {			
						moMapView.getController().animateTo(loGeoPoint);
						AppContext ac = (AppContext)getApplication();
						
						// The shake uses moCurPoint and the current radius, not the static moLon
						// and moLat checked above.
						CarHelp carHelp = ac.getCarHelp((loGeoPoint.getLongitudeE6() / 1000000.0),
								(loGeoPoint.getLatitudeE6() / 1000000.0),moCurDistance);
						
						//返回的moParks为查询地址周围的救援信息
						moParks = carHelp.getCarHelps();						
						Log.d("myDebug","摇一摇获取数据："+moParks.size());
						Log.d("myDebug","摇一摇范围："+moCurDistance);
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
	
	/**
	 * 在地图上标出车检点
	 */
	private void setParkLocs() {
		// Builds a fresh overlay from moParks and adds it to the map. Overlays added earlier stay
		// unless the caller cleared them. The location overlay is then moved back to the top.
		if (moParks != null) {
			Drawable loMark = CarHelpActivity.this.getResources().getDrawable(R.drawable.ic_car_help);	//设置图标			
			Drawable loMark1 = CarHelpActivity.this.getResources().getDrawable(R.drawable.ic_car_help);	//设置图标			
			Drawable loMark2 = CarHelpActivity.this.getResources().getDrawable(R.drawable.ic_car_help);	//设置图标			
			
			moParksOverlay = new ParksOverlay(loMark, moMapView);
			for (int i = 0; i < moParks.size(); i++) {
				int flat;
				// 将moPark集合中所有位置填充上去
				Map<String, String> loPark = moParks.get(i);
				if (StringUtils.isEmpty(loPark.get("lat"))
						|| StringUtils.isEmpty(loPark.get("lng"))) {
					// The first entry without lat or lng ends the loop, so no later entry is
					// drawn. Overlay indexes therefore match moParks indexes only up to that
					// point.
					break; //只要有空位置，整个填充就直接跳出循环
				}
				GeoPoint loP = new GeoPoint((int) (Double
						.parseDouble(loPark.get("lat")) * 1E6), (int) (Double
						.parseDouble(loPark.get("lng")) * 1E6));
				flat = StringUtils.toInt(loPark.get("flat"));				
				OverlayItem loItem = new OverlayItem(loP, loPark.get("name"),
						loPark.get("tel"));
				// flat 0, 1 and 3 pick the first, second and third marker. Any other value keeps
				// the overlay's default marker, which is the one passed to the constructor.
				if (flat == 0) {
					loItem.setMarker(loMark);
				}else if (flat == 1) {
					loItem.setMarker(loMark1);
				}else if (flat == 3 || StringUtils.isEmpty(String.valueOf(flat))) {
					loItem.setMarker(loMark2);
				}
				moParksOverlay.addItem(loItem);
			}
			moMapView.getOverlays().add(moParksOverlay);
			if (moLocOverlay != null) {
				moMapView.getOverlays().remove(moLocOverlay);
				moMapView.getOverlays().add(moLocOverlay);
			}
			moMapView.refresh();
		}
	}

	/**
	 * Draws the given text over the ic_one_card bitmap and returns it as a drawable; null text
	 * returns null. Text position and size depend on the text length. For one character on an
	 * 80-pixel-wide bitmap, x is 80/3.8 ≈ 21.05 and the size is 40.
	 */
	private BitmapDrawable makeBitmapDrawable(String psPortNum) {
		BitmapDrawable loResult;
		if (psPortNum == null) {
			loResult = null;
		} else {
			Bitmap loBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_one_card);
			Bitmap loNewBmp = Bitmap.createBitmap(loBmp.getWidth(), loBmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas loCanvas = new Canvas(loNewBmp);
			loCanvas.drawColor(Color.TRANSPARENT);
			Paint loPaint = new Paint();
			loPaint.setColor(Color.DKGRAY);
			float lfX, lfY;
			final int liTextSizeDefault = 40;
			int liTextSize;
			
			switch (psPortNum.length()) {
			case 1:
				lfX = loBmp.getWidth() / 3.8f;
				lfY = loBmp.getHeight() / 7 * 3.4f;
				liTextSize = loBmp.getWidth() / 2;
				break;
			case 2:
				// 80 / 7 is integer division and gives 11, so x is 13.2, not about 13.7.
				lfX = loBmp.getWidth() / 7 * 1.2f;
				lfY = loBmp.getHeight() / 7 * 3.2f;
				liTextSize = (int) (loBmp.getWidth() / 2.5f);
				break;
			case 3:
				lfX = loBmp.getWidth() / 8;
				lfY = loBmp.getHeight() / 8 * 4;
				liTextSize = loBmp.getWidth() / 3;
				break;
			// Texts of four or more characters use a fixed size of 40, whatever the bitmap size.
			default:
				lfX = loBmp.getWidth() / 7;
				lfY = loBmp.getHeight() / 7 * 4;
				liTextSize = liTextSizeDefault;
				break;
			}
			loPaint.setTextSize(liTextSize);
			loCanvas.drawBitmap(loBmp, 0, 0, loPaint);
			loCanvas.drawText(psPortNum, lfX, lfY, loPaint);
			loCanvas.save(Canvas.ALL_SAVE_FLAG);
			loCanvas.restore();
			loResult = new BitmapDrawable(getResources(), loNewBmp);
		}
		return loResult;
	}

	/**
	 * Draws the POI search results. A tap uses the tapped POI as the new search centre.
	 */
	public class MyPoiOverlay extends PoiOverlay {
		
		public MyPoiOverlay(Activity activity, MapView mapView) {
			super(activity, mapView);
		}

		/**
		 * Drops the current results, loads around the tapped POI with the current radius, and
		 * records that point as moSearchAddress. The distance menu then reuses it, and map-point
		 * selection is blocked until it is cleared.
		 */
		@Override
		protected boolean onTap(int index) {
			
			 
			MKPoiInfo poi = infos.get(index);
			moMapView.getController().animateTo(poi.pt);
			GeoPoint loPoint = poi.pt;
			
			if (moParks != null) {
				moParks.clear();
			}
			
			mbLoadingParks = false;
			moMapView.getOverlays().remove(moParksOverlay);
			moMapView.refresh();

			loadParkLocs(loPoint, moCurDistance);
			moSearchAddress = loPoint;
			return super.onTap(index);
		}
	}

	/**
	 * Shows one marker per result entry. A tap opens the detail screen for the entry at the same
	 * index in moParks.
	 */
	public class ParksOverlay extends ItemizedOverlay<OverlayItem> {
		private Map<String, String> moPark;
		
		public ParksOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}
		
		/**
		 * Cache.PARKS and Cache.SELECTED_PARK are set before leaving, so the detail screen and a
		 * later onResume route request can read the entry. It returns false after calling the base
		 * class.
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
			Intent loIntent = new Intent();
			loIntent.setClass(CarHelpActivity.this, CarHelpDetailActivity.class);
			// The extra keys are copied from the entry's map keys as they stand, including
			// "addess".
			loIntent.putExtra("name", moPark.get("name"));
			loIntent.putExtra("num", moPark.get("num"));
			loIntent.putExtra("phone", moPark.get("tel"));
			loIntent.putExtra("addess", moPark.get("addess"));
			loIntent.putExtra("checkid", moPark.get("checkid"));
			loIntent.putExtra("dist", moPark.get("dist"));
			loIntent.putExtra("lat", moPark.get("lat"));
			loIntent.putExtra("lng", moPark.get("lng"));
			CarHelpActivity.this.startActivity(loIntent);
		}
		
	}
	
	
	/**
	 * Receives fixes from the location client on the schedule set in initWidgets.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			if (location == null) {
				return;
			}
			
			// Fixes are ignored while a map point is being selected, so the map does not move
			// under the user's tap.
			if (!moMapView.isSelectingPoint()) {
				//设置当前的经纬度
				moLocData.latitude = location.getLatitude();
				moLocData.longitude =location.getLongitude();
				//当前纬度
				moLat = moLocData.latitude;
				//当前经度
				moLon = moLocData.longitude;
				//当前地址
				moAddress = location.getAddrStr();
				//当前方向
				moLocData.direction = location.getDirection();
				moLocOverlay.setData(moLocData);
				moMapView.refresh();
				
				//moCurPoint为当前经纬度
				moCurPoint = new GeoPoint((int) (moLocData.latitude * 1E6),
						(int) (moLocData.longitude * 1E6));
				// Only the first accepted fix centres the map and loads within 5 km. The flag is
				// cleared only inside this branch, so a fix ignored during selection does not use
				// up that first load.
				if (mbMoveToLoc) {
					moMapCtrl.animateTo(moCurPoint, null);
					loadParkLocs(moCurPoint, 5);
				}
				mbMoveToLoc = false;
			}
			
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
		
	}
	
	//重写返回键
	@Override  
	public void onBackPressed() {  
	    // While a route is shown, back removes it, clears the map and redraws the markers instead
	    // of closing the screen. Returning at once also stops the loop after the list has changed.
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
}

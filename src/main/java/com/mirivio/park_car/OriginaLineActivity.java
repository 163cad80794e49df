/*
 * Shows a Baidu map, tracks the device location and plans a driving route from the current
 * position to the destination passed in the launching Intent as "checklng" and "checklat".
 * onCreate makes sure the application-wide BMapManager exists, then initWidgets sets up the map
 * view, location client, geofence notifier and location overlay, and initSearch registers the
 * route search listener. Each accepted fix in MyLocationListener updates the overlay, the static
 * position fields and moCurPoint, then asks driveTo for a route until a driving result arrives.
 * That result replaces the overlays with the shortest plan's route plus the location overlay.
 */
package com.mirivio.park_car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mirivio.park_car.lib.OriginaLineMapView;
import com.mirivio.park_car.tool.AppContext;

/**
 * 导航界面
 */
@SuppressLint("HandlerLeak")
public class OriginaLineActivity extends Activity {

	
	/*
	 * 定义地图核心类
	 */
	private OriginaLineMapView moMapView;	
	private MapController moMapCtrl;
	private BMapManager moMapManager;
	private LocationClient moLocClient;
	private BDNotifyListener moNotifier;
	private LocationData moLocData;
	public MyLocationListener moLocListener;
	private MyLocationOverlay moLocOverlay;
	private MKOfflineMap moOfflineMap;
	private RouteOverlay moRouteOverlay;
	private MKSearch moSearch;
	
	/**
	 * Static and public, so these hold the last accepted fix for any class to read; they are
	 * rewritten on every fix that passes the checks in onReceiveLocation.
	 */
	public static double moLat;
	public static double moLon;
	public static String moAddress;
	
	/**
	 * True only until the first accepted fix, so the map animates to the user once and later fixes
	 * leave the camera where the user put it.
	 */
	private boolean mbMoveToLoc = true;
	private GeoPoint moCurPoint;
	
	//定义终点经纬度
	private String lineLng;
	private String lineLat;
	/**
	 * Cleared by the first driving result, whether it succeeds or fails; until then every accepted
	 * fix starts another route search.
	 */
	private boolean isLine = true;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        AppContext app = (AppContext) this.getApplication();
        // 注意：请在试用setContentView前初始化BMapManager对象，否则会报错
        if (app.mBMapManager == null) {
        	app.mBMapManager = new BMapManager(getApplicationContext());
        	/**
        	 * 如果BMapManager没有初始化则初始化BMapManager
        	 */
        	app.mBMapManager.init(new AppContext.MyGeneralListener());
        }
        setContentView(R.layout.activity_origina_line);
        
        initWidgets();
        initSearch();
       
    }

    @Override
    protected void onDestroy() {
    	// Releases the search, location client and map view before super.onDestroy, while the
    	// fields are still set.
    	moSearch.destory();
    	moLocClient.stop();
    	moMapView.destroy();
    	super.onDestroy();
    }
    
    @Override
	protected void onPause() {
		// Location updates stop while the screen is hidden and restart in onResume, so fixes are
		// only handled while it is visible.
		moMapView.onPause();
		moLocClient.stop();
		super.onPause();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		moMapView.onResume();
		moLocClient.start();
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
    
	
	


	/**
	 * 实现百度地图搜索类的方法用于搜索线路
	 */
	private void driveTo(String lng, String lat)
	{
		//定起点
		MKPlanNode stNode = new MKPlanNode();
		// The start is the last accepted fix; driveTo is only called from onReceiveLocation after
		// moCurPoint is set.
		stNode.pt = moCurPoint;
		//定终点
		MKPlanNode enNode = new MKPlanNode();
		// The map uses integer microdegrees: a latitude string of 34.259378 becomes 34259378, with
		// the cast dropping any digits past the sixth place; both strings must parse as decimals
		// or parseDouble throws.
		enNode.pt = new GeoPoint((int)(Double.parseDouble(lat) * 1e6), (int)(Double.parseDouble(lng) * 1e6));
		//开车线路搜索
		moSearch.drivingSearch("西安", stNode, "西安", enNode);
	}
	
	
	/*
	 * 初始化控件和显示
	 */
    private void initWidgets() {
		//从上一个页面获取经纬度
		lineLng = getIntent().getStringExtra("checklng");
		// These are the destination strings later handed to driveTo, longitude first.
		lineLat = getIntent().getStringExtra("checklat");
		//获取组件
		moMapView = (OriginaLineMapView)findViewById(R.id.origina_line_map_view); // 地图主View
		// Gives the custom map view a reference back to this activity before the rest of the
		// setup.
		moMapView.setActivity(this);	
		moMapView.setBuiltInZoomControls(true);			// 设置启用内置的缩放控件
		moMapView.setDoubleClickZooming(true);				// 双击放大地图
		moMapView.setSatellite(false);						// 设置卫星图层
		moMapView.setTraffic(false);						// 设置交通网络图层
    	moMapCtrl = moMapView.getController();				// 获得地图的控制器MapController
    	
    	moLocClient = new LocationClient( getApplicationContext() );
    	moLocData 	= new LocationData();
		moLocListener = new MyLocationListener();
		// The listener is registered before start, so the first fix already reaches
		// onReceiveLocation.
		moLocClient.registerLocationListener(moLocListener);
		
		/**
		 * 监视地理围栏功能
		 */
		moNotifier = new BDNotifyListener() {
			
			@Override
			public void onNotify(BDLocation mlocation, float distance) {
				
			}
		};
		// The fence point is the same place as the initial map centre set below, in the same
		// bd09ll system as the location option.
		moNotifier.SetNotifyLocation(34.259378, 108.955622, 3000, "bd09ll");// 4个参数代表要位置提醒的点的坐标，具体含义依次为：纬度，经度，距离范围，坐标系类型（gcj02,gps,bd09,bd09ll）
		
		moLocClient.registerNotify(moNotifier);
		
		/*
		 * 定位初始化
		 */
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);	// 设置定位模式
		option.setOpenGps( true );								// 是否打开GPS
		option.setCoorType("bd09ll");							// 设置返回值的坐标类型。
		// Asks for a fix every 8000 ms, so while isLine stays true a new route search can start
		// every 8 seconds.
		option.setScanSpan(8000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect( true );//返回的定位结果包含手机机头的方向
		moLocClient.setLocOption(option);
		moLocClient.start();
		if (moLocClient != null && moLocClient.isStarted()) {
			// Asks for a fix right away instead of waiting for the first scan interval.
			moLocClient.requestLocation();
		}
		
		moMapCtrl.setZoom(16);							// 当前默认缩放等级
		moMapCtrl.enableClick( true );					// 允许地图点击
		// 34259378 and 108955622 are the fence coordinates multiplied by 1e6, so the map opens on
		// the fenced point.
		moMapCtrl.setCenter( new GeoPoint( 34259378, 108955622 ) );		// 地图中心点
		/*
		 * 当前位置覆盖物，将位图与 LocationData 关联显示当前位置
		 */
		moLocOverlay = new MyLocationOverlay( moMapView );
		// The overlay shares moLocData with the listener, which fills in its fields on each fix.
		moLocOverlay.setData( moLocData );
		moLocOverlay.enableCompass();
		moMapView.getOverlays().add( moLocOverlay );

		/**
		 * 刷新当前 view
		 */
		moMapView.refresh();
	}
	
    /**
     * 初始化搜索组件
     */
	private void initSearch() 
	{
		moSearch = new MKSearch();
		AppContext ac = (AppContext)getApplication();
		
		// Search results come back through this listener; only the driving route callback acts on
		// them.
		moSearch.init(ac.mBMapManager, new MKSearchListener() {
			
		
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {
				
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int arg1) {
				
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) 
			{
				// Cleared before the error check, so a failed search also stops further searches
				// from new fixes.
				isLine = false;
				if(error != 0 || res == null)
				{
					// Error codes other than 0 and a null result both show this toast and leave
					// the map as it was.
					Toast.makeText(OriginaLineActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					return ;
				}
				Log.d("myDebug", "线路规划返回结果成功");
				
				if(moRouteOverlay != null)
					moMapView.getOverlays().remove(moRouteOverlay);
				
				// 清除原有覆盖物
				moMapView.getOverlays().remove(moRouteOverlay);
				// clear() also removes moLocOverlay; it is added back above the route below.
				moMapView.getOverlays().clear();
				// Redraws the emptied map before the new route overlay is built.
				moMapView.refresh();
				
				// A new overlay is made for every result and the field is replaced, so the next
				// result removes this one.
				moRouteOverlay = new RouteOverlay(OriginaLineActivity.this, moMapView);
				
				// 选取距离最短的方案
				int liCount = res.getNumPlan();
				// Takes the first plan as a starting point, so the result is expected to hold at
				// least one plan.
				MKRoutePlan loPlan = res.getPlan(0);
				// Keeps the shorter plan; the comparison is strict, so on equal distances the
				// earlier plan wins. Example: distances 5200, 4800 and 6100 give plan 1.
				for (int i = 1; i < liCount; i++) {
					if (loPlan.getDistance() > res.getPlan(i).getDistance()) {
						loPlan = res.getPlan(i);
					}
				}
				// Only the first route of the chosen plan is drawn.
				moRouteOverlay.setData(loPlan.getRoute(0));
				
				//显示线路并将起点移到地图中央
				moMapView.getOverlays().add( moRouteOverlay );
				moMapView.getOverlays().add( moLocOverlay );
				moMapView.refresh();
				// Centres on the start point of the result, which is the fix given to driveTo.
				moMapView.getController().animateTo(res.getStart().pt);
			}

		
		});
	}
	
	
	/**
	 * The type My location listener.
	 */
	public class MyLocationListener implements BDLocationListener
	{
		
		/*
		 * 更新当前位置中心点
		 */
		public void onReceiveLocation(BDLocation location)
		{
			// Fixes are ignored while the map view reports it is selecting a point, so the
			// position, overlay and route search stay as they are.
			if (location == null || moMapView.isSelectingPoint()) {
				return;
			}
			moLocData.latitude = location.getLatitude();
			moLocData.longitude = location.getLongitude();
			moLat = moLocData.latitude;
			moLon = moLocData.longitude;
			// The address can be filled because the location option asks for it with
			// setIsNeedAddress(true).
			moAddress = location.getAddrStr();
			moLocData.direction = location.getDirection();
			// 设置当前位置覆盖物
			moLocOverlay.setData( moLocData );
			//更新图层数据执行刷新后生效
			moMapView.refresh();

			// Converted to microdegrees like the destination in driveTo, for example 34.259378
			// becomes 34259378.
			moCurPoint = new GeoPoint( (int)(moLocData.latitude * 1e6) , (int)(moLocData.longitude * 1e6) );
			if( mbMoveToLoc )
			{
				moMapCtrl.animateTo(moCurPoint, null);
			}
			mbMoveToLoc = false;
			// Called with the Intent strings on every accepted fix until the driving callback
			// clears isLine.
			if (isLine) {
				driveTo(lineLng,lineLat);
			}
		}
		
		/*
		 * 接受poi扫描结果
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
}

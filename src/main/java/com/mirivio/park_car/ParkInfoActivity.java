/*
 * Shows the details of one car park passed in as Intent extras and offers three actions: dial its
 * phone, launch a navigator from the current location, or set the navigation flags in Cache and
 * close this screen together with the park list. onCreate binds views and fills FEE_TYPES, reads
 * the extras, wires listeners, then starts the advert load. The advert load runs on a worker
 * thread and reports back as a Message to a main-thread Handler, which shows or hides the advert
 * frame and builds the ViewFlow when pictures arrive. park_lat, park_lng and msTel are set from
 * the extras and later read by the click listeners and the worker thread.
 */
package com.mirivio.park_car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.adapter.InfoImageAdapter;
import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.lib.Cache;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;
import com.mirivio.park_car.tool.ZuobiaoZhuanhuang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 停车场详情界面
 */
@SuppressLint("HandlerLeak")
public class ParkInfoActivity extends Activity {
	
	/**
	 * 控件
	 */
	private ImageView moImgBack;	//返回按钮
	private ImageView moImgStartnavi;	//开始导航按钮		
	/**
	 * 停车场基本信息
	 */
	private TextView moTextParkName;	//停车场名称
	private TextView moTextFeeType;		//收费标准
	private TextView moTextParkNum;		//停车场泊位数
	private TextView moTextDistance;	//停车场距离
	private TextView moTextSponser;		//停车场负责人
	private TextView moTextPhone;		//停车场负责人电话
	private TextView moTextTitle;		//停车场名称title
	private TextView moTextNaviget;		//开始导航文字
	/**
	 * Static and shared by every instance; initParams puts the same eight keys on each onCreate,
	 * so the map is overwritten, not grown. Keys are the fee_type codes that arrive as extras.
	 */
	public static final Map<String, String> FEE_TYPES = new HashMap<String, String>();	//停车标准
	/**
	 * Kept as strings from the extras and only parsed when navigation or the advert request needs
	 * numbers.
	 */
	private String park_lat,park_lng,park_name;	//目的地经纬度
	/**
	 * 电话
	 */
	private String msTel = "";
	/**
	 * Assigned by the dial listener just before the dial Intent is built.
	 */
	private Uri uri;	
	/**
	 * 环绕滑动展示广告控件
	 */
	private ViewFlow viewFlow;
	/**
	 * Starts empty and is replaced by the Advert's picture list when the Handler gets a success
	 * message.
	 */
	private List<Map<String,String>> mImageSwitchList=new ArrayList<Map<String,String>>();//定义List<Map<String,String>>封装广告数据
	private Advert advert=null;//封装广告信息
	/**
	 * Hidden on failure, on an empty picture list and on code 0.
	 */
	private FrameLayout mADlayout;//广告父布局，不显示时隐藏 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_park_info);
		// Order matters: views must be bound before initWidgets writes to them, and the
		// coordinates must be read from the extras before the advert thread parses them.
		initParams();
		initWidgets();
		setEventListeners();
		initImageSwitchData();//请求并初始化滚动广告栏
	}
	/**
	 * 初始化参数
	 */
	private void initParams() {
		// 获取控件
		moTextParkName = (TextView) findViewById(R.id.park_info_park_name);
		moTextFeeType = (TextView) findViewById(R.id.park_info_fee_type);
		moTextParkNum = (TextView) findViewById(R.id.park_info_park_num);
		moTextDistance = (TextView) findViewById(R.id.park_info_distance);
		moTextSponser = (TextView) findViewById(R.id.park_info_sponser);
		moTextPhone = (TextView) findViewById(R.id.park_info_phone);
		// callClickListener is a field initializer, so it already exists when onCreate runs.
		moTextPhone.setOnClickListener(callClickListener);
		moTextTitle = (TextView) findViewById(R.id.park_info_title);
		moTextNaviget = (TextView) findViewById(R.id.park_info_text_naviget);
		moImgBack = (ImageView) findViewById(R.id.pack_info_back);
		moImgBack.setOnClickListener(UIHelper.finish(this)); // 返回按钮点击事件
		moImgStartnavi = (ImageView) findViewById(R.id.park_info_img_startnavi);
		moImgStartnavi.setOnClickListener(startNaviClickListener);
		/**
		 * 获得滚动广告父布局
		 */
		mADlayout=(FrameLayout) findViewById(R.id.info_framelayout);		
		// Same keys on every call, so repeated creation leaves the map at eight entries.
		FEE_TYPES.put("2012092100", "6元/小时");
		FEE_TYPES.put("2012092101", "4元/小时");
		FEE_TYPES.put("2012092102", "3元/小时");
		FEE_TYPES.put("2012092103", "2元/小时");
		FEE_TYPES.put("2012101200", "6元/小时");
		FEE_TYPES.put("2012101201", "4元/小时");
		FEE_TYPES.put("2012101202", "3元/小时");
		FEE_TYPES.put("2012101203", "2元/小时");
	}
	/**
	 * 初始化组件
	 */
	private void initWidgets() {
		// Precondition: the starting Intent must carry extras; getExtras() returns null otherwise
		// and the next line would fail.
		Bundle loBundle = this.getIntent().getExtras();		
		String lsParkName = loBundle.getString("park_name"); // 停车场名称
		String lsFeeType = loBundle.getString("fee_type"); // 收费标准
		String lsParkPortNum = loBundle.getString("port_num"); // 泊位数量
		String lsSponser = loBundle.getString("sponser"); // 停车场负责人
		String lsPhone = loBundle.getString("phone"); // 停车场负责人电话
		// 没有停车场电话时用负责人电话
		msTel=StringUtils.isEmpty(loBundle.getString("tel")) ? lsPhone : loBundle.getString("tel");
		String lsDistance = loBundle.getString("distance"); // 距离
		park_name=lsParkName;
		park_lat=loBundle.getString("lat");//目的地经纬度
		park_lng=loBundle.getString("lng");
		Log.d("myDebug", "目的地："+park_name+","+park_lat+","+park_lng);
		Log.d("myDebug", "测试收费标准："+lsFeeType+FEE_TYPES.get(lsFeeType));
		moTextTitle.setText(lsParkName);
		// 响应fee_type字段，转换为收费标准文字
		if (lsFeeType == null || lsFeeType.length() == 0) {
			lsFeeType = null;
		} else {
			lsFeeType = "收费标准："+ ParkInfoActivity.FEE_TYPES.get(lsFeeType);
		}
		// 响应lsParkName字段，如无则隐藏
		if (lsParkName != null) {
			moTextParkName.setText("名称：" + lsParkName);
		} else {
			moTextParkName.setVisibility(View.GONE);
		}
		// 响应lsFeeType字段，如无则隐藏
		if (lsFeeType != null) {
			moTextFeeType.setText(lsFeeType);
		} else {
			moTextFeeType.setVisibility(View.GONE);
		}
		if (lsParkPortNum != null) {
			moTextParkNum.setText("车位数： "+lsParkPortNum);
		} else {
			moTextParkNum.setVisibility(View.GONE);
		}
		if (lsDistance != null) {
			moTextDistance.setText("距离：" + lsDistance);
		} else {
			moTextDistance.setVisibility(View.GONE);
		}
		if (lsSponser != null) {
			moTextSponser.setText("负责人： "+ lsSponser);
		} else {
			moTextSponser.setVisibility(View.GONE);
		}
		// 如果有电话号码
		if (lsPhone != null) {
			moTextPhone.setText("联系电话： " + lsPhone);
		} else {
			moTextPhone.setVisibility(View.GONE);
		}
		// Runs after the phone row is set, so a non-null msTel overrides it. Example: phone null
		// and tel "456" turns the hidden row visible with "456".
		if (msTel != null) {
			moTextPhone.setVisibility(View.VISIBLE);
			moTextPhone.setText("联系电话： " + msTel);
		}
	}
	
	/**
	 * 设置事件处理
	 */
	private void setEventListeners() {
		// Sets both Cache flags before closing the list screen (when it is still alive) and then
		// this one.
		moTextNaviget.setOnClickListener(new View.OnClickListener() {
			public void onClick(View poView) {
				Cache.NAVIGATE = true;//进行开启导航
				Cache.NAVIGATING=true;//用于剩余通行时间
				//关闭上一个界面
				if (ParkListActivity.parkListActivity != null) {
					ParkListActivity.parkListActivity.finish();
				}
				//关闭当前界面
				finish();
			}
		});
	}
	/**
	 * Start is MainActivity's current location and address, end is this park; both are converted
	 * to GCJ-02 before UIHelper.launchNavigator. park_lat and park_lng must be numeric strings,
	 * because Double.valueOf throws on null or non-numeric text.
	 */
	private View.OnClickListener startNaviClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			//测试：显示跳转的目的地坐标			
			double dPark_lat = Double.valueOf(park_lat);
			double dPark_lng = Double.valueOf(park_lng);
			Log.d("myDebug","实际目的地"+park_lat+","+park_lng);
			//坐标转换为GCJ-02坐标
			String startName=MainActivity.moAddress;
			double	startLat=ZuobiaoZhuanhuang.getGcj02lat(MainActivity.myLocation);
			double	startLon=ZuobiaoZhuanhuang.getGcj02lon(MainActivity.myLocation);
			// The park overload takes longitude first, then latitude.
			double endLat=ZuobiaoZhuanhuang.getGcj02lat(dPark_lng,dPark_lat);
			double endLon=ZuobiaoZhuanhuang.getGcj02lon(dPark_lng,dPark_lat);			
			Log.d("myDebug","我的位置"+startLat+","+startLon);
			Log.d("myDebug","他的位置："+endLat+","+endLon);
			UIHelper.launchNavigator(ParkInfoActivity.this, startLat, startLon, startName, endLat, endLon, park_name);
		}
	};
	
	/**
	 * 拨打电话监听器
	 */
	private View.OnClickListener callClickListener = new View.OnClickListener() {
		// An empty or null number only toasts. Otherwise ACTION_DIAL opens the dialer with the
		// number filled in, and the user still places the call.
		public void onClick(View v) {
			if (StringUtils.isEmpty(msTel)) {
				Toast.makeText(ParkInfoActivity.this, "电话号码为空", Toast.LENGTH_SHORT).show();
			} else {
				uri = Uri.parse("tel:"+msTel);
				Intent it = new Intent();
				it.setAction(Intent.ACTION_DIAL);
				it.setData(uri);
				startActivity(it);
			}
		}
	};
	/**
	 * 初始化滚动广告展示控件
	 */
	private void initImageSwitch(){
		Log.d("myDebug", "测试滚动广告资源传递:"+mImageSwitchList.size());
		// Only called from the Handler on the main thread, and only when mImageSwitchList has at
		// least one picture.
		viewFlow = (ViewFlow) this.findViewById(R.id.info_viewflow);
		viewFlow.setAdapter(new InfoImageAdapter(this, mImageSwitchList,advert));
		// The side buffer is set to the number of pictures.
		viewFlow.setmSideBuffer(mImageSwitchList.size()); 
		viewFlow.setFlowIndicator((CircleFlowIndicator) this.findViewById(R.id.info_viewflowindic));
		// Interval is in milliseconds.
		viewFlow.setTimeSpan(4500);//广告栏动画播放间隔为4.5秒
		viewFlow.setSelection(3000);// 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放	
	}
	
	/**
	 * 异步获取广告信息
	 */
	private void initImageSwitchData() {
		// 使用Handler 完成滚动广告资源请求与显示，完成异步加载
		final Handler handler = new Handler() {
			// Created on the main thread in onCreate, so handleMessage runs there and may touch
			// views. msg.what is 1 for success, -1 for an AppException carried in msg.obj, or the
			// server's code otherwise.
			@Override
			public void handleMessage(Message msg) {				
				// Example: code 1 with zero pictures makes the frame visible and then hides it
				// again at once.
				if (msg.what == 1) {//如果返回，则调用initImageSwitch()初始化滚动广告组件	
					advert=(Advert) msg.obj;
					mImageSwitchList=advert.getAdPicList();				
					mADlayout.setVisibility(View.VISIBLE);//显示滚动广告父布局
					//如果无滚动广告资源，则隐藏滚动广告父布局
					if(mImageSwitchList.size()==0){
						mADlayout.setVisibility(View.GONE);
					}else{
						//初始化滚动广告控件
						initImageSwitch();
					}					
				}else if(msg.what == -1){//如请求返回失败，弹出错误信息，使用msg封装的obj对象，动态转型为AppException					
					Log.d("myDebug", "详情页广告Handler失败");
					((AppException) msg.obj).makeToast(ParkInfoActivity.this);
					mADlayout.setVisibility(View.GONE);//隐藏滚动广告父布局
				}
				//无滚动消息一律隐藏父布局
				if (msg.what == 0) {
					mADlayout.setVisibility(View.GONE);
				}
			}
		};
		//元数据请求
		loadImageSwitch(handler);
	};
	
	/**
	 * 发送请求，获取滚动广告数据
	 * 
	 * @param handler
	 */
	private void loadImageSwitch(final Handler handler) {
		
		// When offline, only a toast is shown and no Message is sent, so the frame keeps whatever
		// visibility it already had.
		AppContext ac = (AppContext) getApplication();
		//判断网络连接是否可用，不可用则提示Toast
		if (!ac.isNetworkConnected()){
			Toast.makeText(this, getString(R.string.network_not_connected),
					Toast.LENGTH_LONG).show();
		}else{
			//异步请求		
			new Thread() {
				public void run() {		
					AppContext ac = (AppContext) getApplication();					
					Message msg = new Message();
					try {
						Advert advert = null;
						//两个分支发出的请求相同
						if (msTel == null) {
							// Degrees are scaled by 1E6 before the request. Example: a latitude of
							// "30.5" is sent as 30500000.0.
							advert=ac.getAdvert(Double.parseDouble(park_lng) * 1E6,	Double.parseDouble(park_lat) * 1E6, 4);
						} else {
							advert=ac.getAdvert(Double.parseDouble(park_lng) * 1E6,	Double.parseDouble(park_lat) * 1E6, 4);
						}
						// The server's code is passed through unchanged as what, so the Handler's
						// branches depend on it.
						msg.what = advert.getCode();// 请求成功消息
						msg.obj = advert;									
						Log.d("myDebug", "详情页线程加载滚动广告成功"+msg.what);
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;// 请求失败消息
						msg.obj = e;
						Log.d("myDebug", "详情页线程加载滚动广告失败"+msg.what);
					}
					// sendMessage queues the Message on the Handler's main-thread looper.
					handler.sendMessage(msg);
				}
			}.start();
		}
		
	}
	
	/**
	 * 手机键盘监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back just finishes; other keys, such as volume, keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			this.finish();
		}
		// Returns true for Back, so the event counts as consumed. Any other key, such as volume,
		// falls through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}

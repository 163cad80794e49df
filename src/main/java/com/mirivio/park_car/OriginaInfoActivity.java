/*
 * Shows one site's details from the intent extras and lets the user book an appointment date for a
 * chosen car type, with payment handled by a separate activity. Data comes from the extras and
 * from AppContext calls that run on background threads. Each call reports back through a Handler
 * made on the main thread, which switches on msg.what: 1 is success, 0 is a server refusal, -1 is
 * an AppException, and the availability check also uses 2 to 4. A booking runs in a fixed chain:
 * pay button, network check, cached user read, input checks, availability check, order number and
 * time, payment activity, and order submission once payment returns RESULT_OK. Fields such as
 * ordernum, date, mode, state, price, car_id and the car details carry values from one step to the
 * next, so each step relies on the earlier ones having set them.
 */
package com.mirivio.park_car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.OriginaPay;
import com.baidu.navisdk.util.common.CoordinateTransformUtil;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.mirivio.park_car.adapter.InfoImageAdapter;
import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.bean.CarType;
import com.mirivio.park_car.bean.CheckOrder;
import com.mirivio.park_car.bean.OriginaOrder;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.lib.Cache;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Every Handler here is an anonymous inner class made in a method that runs on the main thread.
 * Each one therefore binds to the main Looper, and its handleMessage may touch views; the lint
 * warning about such handlers is suppressed.
 */
@SuppressLint("HandlerLeak")
public class OriginaInfoActivity extends Activity {

	/**
	 * Static, so all instances share it; initParams puts the same eight keys on every creation,
	 * and the repeated puts overwrite, so the map keeps eight entries.
	 */
	public static final Map<String, String> FEE_TYPES = new HashMap<String, String>();

	/**
	 * Chosen appointment date as year-month-day text; it stays empty until the date dialog sets
	 * it, and checkInput will not continue while it is empty.
	 */
	private String originaDate = "";

	/**
	 * Car type rows from the server; the code reads "model_name", "money" and "car_id" from each
	 * map, and the list is replaced when the type request succeeds.
	 */
	private List<Map<String, String>> carTypes = new ArrayList<Map<String, String>>();
	/**
	 * Display names built in the same order as carTypes, so one spinner position indexes both.
	 */
	private String[] type;
	private String date;
	private String mode;
	/**
	 * Order state sent with the submission; checkOrderHandler sets it to "1" again just before
	 * payment.
	 */
	private String state = "1";
	/**
	 * Copied from the selected spinner row; it stays null until a row is selected, and checkInput
	 * treats null as no car type chosen.
	 */
	private String price;
	private String car_id;
	private String userName;
	private int userid;
	/**
	 * Site id from the "checkid" extra; it goes to both the availability check and the final
	 * order.
	 */
	private String lscheckid;

	private TextView moTextTitle;
	private TextView moTextParkName; // 停车场名字
	private TextView moTextAddress; // 地址
	private TextView moTextPhone; // 电话
	private TextView moTextFeeType; // 收费标准
	private TextView moTextParkNum; // 剩余车位
	private TextView moTextDistance; // 距离
	private TextView moTextSponsor; // 赞助商

	private TextView moTextSubmit; // 进入预约确认按钮
	private TextView moTextHelp; // 辅助说明
	private ImageView moImgNavigate; // 左上角路线引导
	private ImageView moImgCall; // 右上角联系电话
	private ImageView moImgBack; // 左上角返回按钮
	private ImageView moImgStartnavi;

	private Spinner mSpinner;
	private EditText mEditDate;
	private EditText mEditCarNum;
	private EditText mEditCarBrand;
	private EditText mEditCarEngine;
	private FrameLayout mADlayout;

	private String lsParkName;
	private String lsAddress;
	private String lsPhone;

	private ViewFlow viewFlow;
	/**
	 * Generated just before payment and sent by onActivityResult after payment succeeds.
	 */
	private String ordernum;
	private Uri uri;

	/**
	 * Kept as extra strings; navigation parses them as doubles, while the advert request parses
	 * them as integers.
	 */
	private String park_lat, park_lng;

	/**
	 * Last date picked in the dialog; month is zero-based, as DatePicker reports it.
	 */
	private int year;
	private int month;
	private int day;
	private int curYear;
	private int curMonth;
	private int curDay;
	private DatePickerDialog dpDialog;
	private ProgressDialog mProgress = null;

	private String car_brand;
	private String car_engine;
	private String car_num;
	private List<Map<String, String>> mImageSwitchList = new ArrayList<Map<String, String>>();
	private Advert advert = null;
	private Users mUsers = null;

	private SharedPreferences pref; // 配置存储
	private boolean isRegistered = false; // 是否已注册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initParams must run first, because it finds the views that initWidgets fills and the
		// spinner that getCarTypes later gives an adapter. getCarTypes only starts a request, so
		// the spinner is filled when the reply arrives, possibly after onCreate returns. initDate
		// builds the dialog that the date field's click listener shows.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_origina);

		// 初始化参数
		initParams();

		// 初始化部件
		initWidgets();

		// 初始车型信息
		getCarTypes();

		// 初始日期控件
		initDate();

		// 响应事件
		setEventListeners();
	}

	/**
	 * 初始化参数
	 */
	private void initParams() {

		// 获取配置信息
		pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
		// Read here, and read again in getUserInfo when no cached user is found.
		isRegistered = pref.getBoolean("isRegistered", false);

		mEditCarNum = (EditText) findViewById(R.id.order_origina_carnum_edit);
		// Puts the cursor after any text already in the plate field.
		mEditCarNum.setSelection(mEditCarNum.getText().toString().length());
		mEditCarBrand = (EditText) findViewById(R.id.order_origina_carbrand_edit);
		mEditCarEngine = (EditText) findViewById(R.id.order_origina_carengine_edit);

		mEditDate = (EditText) findViewById(R.id.order_origina_edit);
		mEditDate.setOnClickListener(dateEditListener);

		mSpinner = (Spinner) findViewById(R.id.order_origina_type);

		moTextParkName = (TextView) findViewById(R.id.order_origina_name);
		moTextAddress = (TextView) findViewById(R.id.order_origina_address);
		moTextPhone = (TextView) findViewById(R.id.order_origina_tel);

		moTextTitle = (TextView) findViewById(R.id.order_origina_title);

		moTextSubmit = (TextView) findViewById(R.id.order_origina_text_submit);
		moTextSubmit.setOnClickListener(payClickListener);

		moTextHelp = (TextView) findViewById(R.id.order_origina_text_help);
		moTextHelp.setOnClickListener(toHelpClickListener);

		moImgNavigate = (ImageView) findViewById(R.id.order_origina_line);

		moImgCall = (ImageView) findViewById(R.id.order_origina_call);
		moImgCall.setOnClickListener(callClickListener);

		moImgBack = (ImageView) findViewById(R.id.order_origina_back);
		moImgBack.setOnClickListener(UIHelper.finish(this));

		moImgStartnavi = (ImageView) findViewById(R.id.order_origina_navi);
		moImgStartnavi.setOnClickListener(startNaviClickListener);

		mADlayout = (FrameLayout) findViewById(R.id.info_framelayout);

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
	 * 初始化部件
	 */
	private void initWidgets() {
		// 传值
		Bundle loBundle = this.getIntent().getExtras();
		// getString returns null for an absent key, and the blocks below then hide the matching
		// view; the key "addess" must match what the caller puts.
		lsParkName = loBundle.getString("name");
		lsAddress = loBundle.getString("addess");
		lscheckid = loBundle.getString("checkid");
		lsPhone = loBundle.getString("phone");
		park_lat = loBundle.getString("lat");
		park_lng = loBundle.getString("lng");

		Log.d("myDebug", "目的地：" + lsAddress + "," + park_lat + "," + park_lng);

		// The title is set even when the name is null, which shows empty text.
		moTextTitle.setText(lsParkName); // 顶部显示名字

		if (null != lsParkName) { // 显示名字
			moTextParkName.setText(lsParkName);
		} else {
			moTextParkName.setVisibility(View.GONE);
		}

		if (null != lsAddress) { // 显示地址
			moTextAddress.setText(lsAddress);
		} else {
			moTextAddress.setVisibility(View.GONE);
		}
		if (null != lsPhone) { // 显示电话
			moTextPhone.setText(lsPhone);
		} else {
			moTextPhone.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化日期控件
	 */
	private void initDate() {

		// Today's date, taken once; the dialog opens on it.
		Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
		Date mDate = new Date(); // 当前时间
		mCalendar.setTime(mDate);
		curYear = mCalendar.get(Calendar.YEAR);
		curMonth = mCalendar.get(Calendar.MONTH);
		curDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		// One dialog is built here, and dateEditListener shows that same instance on every click,
		// so it reopens on the last choice.
		dpDialog = new DatePickerDialog(this, dateSetListener, curYear,
				curMonth, curDay);
	}

	/**
	 * 更新选中的日期
	 */
	private void updateDate() { // 更新日期显示

		// monthOfYear is zero-based, so it is shifted by one, and nothing is zero-padded: month
		// index 2 and day 5 give year-3-5.
		originaDate = year + "-" + (month + 1) + "-" + day;
		mEditDate.setText(year + "-" + (month + 1) + "-" + day);
	}

	/**
	 * 初始化车型定制和车检日期控件
	 */
	private void initTypeAndDate() {

		// type must be non-null here; the only caller is the car type handler, which runs this
		// right after building the array.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, type);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setPrompt("选择车型");
		// The listener copies price and car_id, which checkInput and the payment depend on.
		mSpinner.setOnItemSelectedListener(catalogSelectedListener);
	}

	/**
	 * 检验输入信息
	 */
	private void checkInput() {

		// The checks run in order: date, plate, brand, engine, car type. The first one that fails
		// shows a toast and stops. A field is stored only after it passes, and the availability
		// request is sent only when all five pass.
		if (StringUtils.isEmpty(originaDate)) {
			Toast.makeText(this, "请选择预约日期", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mEditCarNum.getText().toString())
				|| (mEditCarNum.getText().toString().length() != 7)) {
			// The plate must be exactly 7 characters; 6 or 8 are rejected with the same message.
			Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
		} else {
			car_num = mEditCarNum.getText().toString();
			if (StringUtils.isEmpty(mEditCarBrand.getText().toString())) {
				Toast.makeText(this, "请输入品牌型号", Toast.LENGTH_SHORT).show();
			} else {
				car_brand = mEditCarBrand.getText().toString();
				if (StringUtils.isEmpty(mEditCarEngine.getText().toString())) {
					Toast.makeText(this, "请输入发动机号", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(price)) {
					Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT).show();
				} else {
					car_engine = mEditCarEngine.getText().toString();
					// Only a reply of code 1 from this check leads on to payment.
					checkOrderHandler(lscheckid, originaDate);
				}
			}
		}
	}

	/**
	 * Request code 1 is the one onActivityResult matches. paytype 2 and the car details are passed
	 * on, and the chosen date is sent as "checkdate".
	 */
	private void toPayActivity() {
		Intent intent = new Intent(this, OriginaPay.class);
		intent.putExtra("paytype", 2);
		intent.putExtra("lsParkName", lsParkName);
		intent.putExtra("price", price);
		intent.putExtra("lscheckid", lscheckid);
		intent.putExtra("car_id", car_id);
		intent.putExtra("checkdate", originaDate);
		intent.putExtra("car_num", car_num);
		intent.putExtra("car_brand", car_brand);
		intent.putExtra("car_engine", car_engine);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The submission uses fields set before payment: ordernum, date, mode and state from the
		// availability success path, and price and car_id from the spinner. car_id fills the type
		// parameter. A cancelled payment returns another result code and nothing is submitted.
		super.onActivityResult(requestCode, resultCode, data);
		// 支付成功后提交订单（state "1" 已付款）
		if (requestCode == 1 && resultCode == RESULT_OK) {
			submitOrderHandler(ordernum, date, price, mode, state, userid, car_id, lscheckid, originaDate);
		}
	}

	// ---------------------------------监听事件---------------------------------

	/** 停车场详情界面车型选择监听 */
	private AdapterView.OnItemSelectedListener catalogSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// position indexes carTypes directly, because type was built from carTypes in the same
			// order.
			price = carTypes.get(position).get("money");
			car_id = carTypes.get(position).get("car_id");

			Log.d("myDebug", "费用：" + price + "；车型ID：" + car_id);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/** 预约费提交按钮监听 */
	private View.OnClickListener payClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When offline, the user only gets a toast; otherwise the chain continues with the
			// cached user read.
			AppContext aContext = (AppContext) getApplication();
			if (!aContext.isNetworkConnected())
				Toast.makeText(
						OriginaInfoActivity.this,
						OriginaInfoActivity.this
								.getString(R.string.network_not_connected), Toast.LENGTH_LONG)
						.show();
			else {
				getUserInfo(); // 获取用户信息
			}
		}
	};

	/** 跳转到 辅助说明 监听事件 */
	private View.OnClickListener toHelpClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent = new Intent(OriginaInfoActivity.this,
					OriginaHelpActivity.class);
			startActivity(intent);
		}
	};

	/** 拨打电话图标监听事件 */
	private View.OnClickListener callClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (StringUtils.isEmpty(lsPhone)) {
				Toast.makeText(OriginaInfoActivity.this, "电话号码为空", Toast.LENGTH_SHORT).show();
			} else {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				uri = Uri.parse("tel:" + lsPhone);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(uri);
				startActivity(intent);
			}

		}
	};

	/**
	 * 提交所有信息到服务端 Handler
	 * 
	 * @param ordernum
	 * @param date
	 * @param price
	 * @param mode
	 * @param state
	 * @param userid
	 * @param type
	 */
	private void submitOrderHandler(final String ordernum, final String date,
			final String price, final String mode, final String state,
			final int userid, final String type, final String checkid,
			final String checkdate) {

		// Runs on the main thread. Code 1 shows success; code 0 logs the server's message.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				OriginaOrder originaOrder = (OriginaOrder) msg.obj;
				if (msg.what == 0) {
					Toast.makeText(OriginaInfoActivity.this, "预约失败!", 5000)
							.show();
					Log.d("myDebug", "提交订单到服务器失败:" + originaOrder.getMsg());
				} else if (msg.what == -1) {
					Log.d("myDebug", "未知失败");
					((AppException) msg.obj).makeToast(OriginaInfoActivity.this);
				} else if (msg.what == 1) {
					Toast.makeText(OriginaInfoActivity.this, "预约成功，请到个人中心查询详情！", 5000).show();
					Log.d("myDebug", "提交订单到服务器成功，已预约:" + originaOrder.getMsg());

					if (state.equals("1")) {

					} else if (state.equals("2")) {

					}
				}
			}
		};
		submitOrderThread(handler, ordernum, date, price, mode, state, userid,
				type, checkid, checkdate);
	}

	/**
	 * 提交所有信息到服务端线程
	 * 
	 * @param handler
	 * @param ordernum
	 * @param date
	 * @param price
	 * @param mode
	 * @param state
	 * @param userid
	 * @param type
	 */
	private void submitOrderThread(final Handler handler,
			final String ordernum, final String date, final String price,
			final String mode, final String state, final int userid,
			final String type, final String checkid, final String checkdate) {
		// The network call runs off the main thread. The server's code becomes msg.what, and an
		// AppException becomes -1. car_num, car_brand and car_engine are read from the fields when
		// the thread runs, not from parameters; checkInput set them.
		new Thread() {
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				try {
					OriginaOrder originaOrder = ac.submitOriginaOrder(
							ordernum, date, price, mode, state, userid, type,
							checkid, checkdate, car_num, car_brand, car_engine);
					msg.what = originaOrder.getCode();
					Log.d("myDebug", "测试车检订单服务器返回：" + originaOrder.getCode());
					msg.obj = originaOrder;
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
	 * 导航线路图标连接路线
	 */
	private void setEventListeners() {
		moImgNavigate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both shared Cache flags are set before the list screen, if its static reference
				// is non-null, and this screen are finished.
				Cache.NAVIGATE = true;
				Cache.NAVIGATING = true;
				if (OriginaListActivity.parkListActivity != null)
					OriginaListActivity.parkListActivity.finish(); // 关闭列表界面
				finish(); // 关闭此界面
			}
		});
	}

	/** 启动导航监听 */
	private View.OnClickListener startNaviClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The extras are parsed as decimal doubles; the converter below takes longitude first,
			// then latitude.
			double dPark_lat = Double.parseDouble(park_lat);
			double dPark_lng = Double.parseDouble(park_lng);

			Log.d("myDebug", "转换目的地：" + dPark_lat + "," + dPark_lng);

			// The destination is converted from BD09 to GCJ02 coordinates before being handed to
			// the navigator.
			GeoPoint endGeoPoint = CoordinateTransformUtil
					.transferBD09ToGCJ02(dPark_lng, dPark_lat);

			double dPark_lat1 = (double) endGeoPoint.getLatitudeE6() / 100000;
			double dPark_lng1 = (double) endGeoPoint.getLongitudeE6() / 100000;
			// The start point comes from static fields of OriginaHome and goes through the same
			// conversion as the destination.
			double startLat = OriginaHome.moLat;
			double startLon = OriginaHome.moLon;
			String startName = OriginaHome.moAddress;
			System.out.println("我的位置：" + startName + startLat + "," + startLon);
			System.out.println("目的地：" + lsAddress + "," + dPark_lat + ","
					+ dPark_lng);

			GeoPoint startGeoPoint = CoordinateTransformUtil
					.transferBD09ToGCJ02(startLon, startLat);
			double startLat1 = (double) startGeoPoint.getLatitudeE6() / 100000;
			double startLon1 = (double) startGeoPoint.getLongitudeE6() / 100000;

			UIHelper.launchNavigator(OriginaInfoActivity.this, startLat1,
					startLon1, startName, dPark_lat1, dPark_lng1, lsAddress);

		}
	};

	// -----------------------------返回键监听事件-------------------------------
	// 当按下返回键时关闭
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes and is reported as handled; other keys, such as volume, keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// ---------------------------------日期控件---------------------------------
	/** 日期控件监听 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The parameters shadow the fields, so the fields are qualified with the outer
			// instance.
			OriginaInfoActivity.this.year = year;
			OriginaInfoActivity.this.month = monthOfYear;
			OriginaInfoActivity.this.day = dayOfMonth;

			updateDate(); // 更新日期
		}
	};

	/** 日期控件输入框监听 */
	private View.OnClickListener dateEditListener = new View.OnClickListener() {
		public void onClick(View v) {
			dpDialog.show();
		}
	};

	// -------------------------------------------------------------------------

	/**
	 * 初始化 ImageSwitch
	 */
	private void initImageSwitch() {

		Log.d("myDebug", "测试滚动广告资源传递:" + mImageSwitchList.size());
		// mImageSwitchList中图片数量至少为1(防止出现空指针异常)

		viewFlow = (ViewFlow) findViewById(R.id.info_viewflow);
		// The adapter gets the list and the advert from the last successful advert reply.
		viewFlow.setAdapter(new InfoImageAdapter(this, mImageSwitchList,
				advert));
		// The side buffer matches the number of images.
		viewFlow.setmSideBuffer(mImageSwitchList.size()); // 实际图片数量

		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.info_viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500); // 4.5秒切换一次图片
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	/**
	 * 初始化图片滚动数据资源（Handler）
	 */
	private void initImageSwitchData() {

		// 图片资源读取Handler
		Handler handlerImage = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The area is shown first, then hidden again when the reply has no pictures, so
				// initImageSwitch only runs with at least one image.
				if (msg.what == 1) { // 图片资源读取成功
					advert = (Advert) msg.obj;
					mImageSwitchList = advert.getAdPicList();
					mADlayout.setVisibility(View.VISIBLE);

					// 处理mImageSwitchList的值
					if (mImageSwitchList.size() == 0) {
						mADlayout.setVisibility(View.GONE);
					} else {
						initImageSwitch();
					}

				} else if (msg.what == -1) { // 图片资源读取失败
					Log.d("myDebug", "详情页广告Handler失败");
					((AppException) msg.obj)
							.makeToast(OriginaInfoActivity.this);
					mADlayout.setVisibility(View.GONE);
				}

				// Code 0 also hides the area; any other code leaves its visibility as it was.
				if (msg.what == 0) {
					mADlayout.setVisibility(View.GONE);
				}
			}
		};
		loadImageSwitch(handlerImage); // 加载图片资源
	}

	/**
	 * 根据lng、lat加载图片资源
	 */
	private void loadImageSwitch(final Handler handler) {

		// 判断网络是否可用
		AppContext aContext = (AppContext) getApplication();
		// When offline, no thread starts and the handler never gets a message, so the ad area
		// keeps its layout's visibility.
		if (!aContext.isNetworkConnected())
			Toast.makeText(this,
					this.getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		else { // 网络可用
			new Thread() {
				@Override
				public void run() {
					// 联网读取
					AppContext ac = (AppContext) getApplication();
					Message msg = new Message();
					try {
						// The coordinates are parsed as integers and scaled down: "116404000"
						// parses to 116404000, and dividing by 1E06 gives 116.404.
						Advert advert = ac.getAdvert(Integer
								.parseInt(park_lng) / 1E06, Integer
								.parseInt(park_lat) / 1E06, 3); // 读取滚动图片广告资源

						msg.what = advert.getCode();
						msg.obj = advert;
						Log.d("myDebug", "详情页线程加载滚动广告成功" + msg.what);
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						Log.d("myDebug", "详情页线程加载滚动广告失败" + msg.what);
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 联网获取车检车型
	 */
	private void getCarTypes() {

		// 车型读取Handler
		Handler handlerCarType = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) { // 车型读取成功
					CarType carType = (CarType) msg.obj;
					// The names array is rebuilt in list order, so spinner positions line up with
					// carTypes rows.
					carTypes = carType.getCarTypes();

					type = new String[carTypes.size()];

					for (int i = 0; i < carTypes.size(); i++) {
						type[i] = carTypes.get(i).get("model_name");
					}
					initTypeAndDate(); // 初始化车型定制和车检日期控件

				} else if (msg.what == 0) { // 车型读取失败
					// Code 0 carries a CarType whose message is shown as is.
					Toast.makeText(OriginaInfoActivity.this, ((CarType) msg.obj).getMsg(), Toast.LENGTH_LONG).show();
				} else if (msg.what == -1) { // 车型读取失败
					((AppException) msg.obj).makeToast(OriginaInfoActivity.this);
				}
			}
		};
		loadCarTypes(handlerCarType); // 加载车型
	}

	/**
	 * 获取车检车型线程
	 * 
	 * @param handler
	 */
	private void loadCarTypes(final Handler handler) {

		// 判断网络是否可用
		AppContext aContext = (AppContext) getApplication();
		// When offline, no request is made, so the spinner never gets an adapter and price stays
		// null; a later checkInput then stops at the car type check.
		if (!aContext.isNetworkConnected())
			Toast.makeText(this,
					this.getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
		else { // 网络可用
			new Thread() {
				@Override
				public void run() {
					// 联网读取
					AppContext ac = (AppContext) getApplication();
					Message msg = new Message();
					try {
						CarType carType = ac.getCarTypes();
						msg.what = carType.getCode();
						Log.d("myDebug", "线程获取车检车型成功:" + msg.what);
						msg.obj = carType;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 生成15位特定订单号
	 * 
	 * @return outTradeNo
	 */
	private String getOutTradeNo() {

		// MMddHHmmss gives ten digits for month, day, hour, minute and second. The random int's
		// decimal text, which may start with a minus sign, is appended, and the first 15
		// characters are kept: ten digits plus 1234567890 become the ten digits followed by 12345.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		Log.d("myDebug", "outTradeNo: " + key);
		return key;
	}

	/**
	 * 生成当前系统时间（格式：yyyy-MM-dd HH:mm:ss）
	 * 
	 * @return
	 */
	private String getOrderDate() {

		// The current time as yyyy-MM-dd HH:mm:ss; it is stored in the date field as the order
		// time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String key = format.format(date);

		Log.d("myDebug", "当前系统时间: " + key);
		return key;
	}

	/**
	 * // 查询订单Handler
	 * 
	 * @param checkid
	 * @param checkdate
	 */
	private void checkOrderHandler(String checkid, String checkdate) {

		// An indeterminate, cancelable progress dialog; the handler dismisses it at the start of
		// any reply.
		mProgress = ProgressDialog.show(this, null, "请稍后···", true, true);

		// 查询订单Handler
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mProgress != null) {
					mProgress.dismiss();
				}
				// checkOrder is null only on the -1 path, where msg.obj is the AppException; that
				// branch is the only one that does not read it.
				CheckOrder checkOrder = msg.obj instanceof CheckOrder ? (CheckOrder) msg.obj : null;
				if (msg.what == 1) {
					Log.d("myDebug", "验证车检日期成功:" + checkOrder.getMsg());
					// 跳转到支付宝
					ordernum = getOutTradeNo(); // 生成15位订单号存储本地
					date = getOrderDate();
					mode = "1";
					state = "1";

					toPayActivity();
				} else if (msg.what == 0) {
					Log.d("myDebug", "验证车检日期失败:" + checkOrder.getMsg());
					Toast.makeText(OriginaInfoActivity.this, "验证车检日期失败", Toast.LENGTH_LONG)
							.show();
				} else if (msg.what == -1) {
					Log.d("myDebug", "验证车检日期未知失败");
					((AppException) msg.obj)
							.makeToast(OriginaInfoActivity.this);
				} else if (msg.what == 2) {
					// 预约已满
					Log.d("myDebug", "预约已满:" + checkOrder.getMsg());
					Toast.makeText(OriginaInfoActivity.this, "当天预约已满", Toast.LENGTH_LONG)
							.show();
				} else if (msg.what == 3) {
					// 超出预定天数
					Log.d("myDebug", "超出预订天数（只能提前预订30天内的）:"
							+ checkOrder.getMsg());
					Toast.makeText(OriginaInfoActivity.this,
							"超出预订天数（只能提前预订30天内的）", Toast.LENGTH_LONG).show();
				} else if (msg.what == 4) {
					// 查询订单所有错误
					Log.d("myDebug", "车检所有误）:" + checkOrder.getMsg());
					Toast.makeText(OriginaInfoActivity.this, "车检所有误", Toast.LENGTH_LONG)
							.show();
				}
			}
		};
		submitCheckOrderThread(handler, checkid, checkdate);
	}

	/**
	 * 提交查询信息到服务端线程
	 * 
	 * @param handler
	 * @param checkid
	 * @param checkdate
	 */
	private void submitCheckOrderThread(final Handler handler,
			final String checkid, final String checkdate) {
		new Thread() {
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				try {
					// The server's code passes through as msg.what, so codes 2 to 4 reach the
					// matching branches in checkOrderHandler.
					CheckOrder checkOrder = ac.submitCheckOrder(checkid,
							checkdate);
					msg.what = checkOrder.getCode();
					msg.obj = checkOrder;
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
	 * 提交查询用户信息到服务端
	 */
	private void getUserInfo() {

		// 查询用户
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// A cached user supplies userid for the later submission, and only then are
					// the inputs checked.
					mUsers = (Users) msg.obj;

					userName = mUsers.getUserName();
					userid = mUsers.getUserID();

					// 检测输入
					checkInput();

				} else if (msg.what == -1) { // 未读取到用户信息
					Log.d("myDebug", "测试读取用户信息Handler");
					// A user who is registered but has no cached info gets no message and no
					// redirect.
					pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
					isRegistered = pref.getBoolean("isRegistered", false);

					if (!isRegistered) {
						Log.d("myDebug", "没有注册过");
						Toast.makeText(OriginaInfoActivity.this, "请您先注册才可以使用",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(OriginaInfoActivity.this,
								UserCenterActivity.class); // 调转到注册界面
						startActivity(intent);
					}

				}
			}
		};
		readUserInfo(handler);
	}

	/**
	 * 读取用户信息
	 * 
	 * @param handler
	 */
	private void readUserInfo(final Handler handler) {

		new Thread() {
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				// A null result is sent as -1 with a null obj, which getUserInfo treats as no
				// stored user.
				Users users = (Users) ac.readObject("userinfo"); // 读取用户信息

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
}

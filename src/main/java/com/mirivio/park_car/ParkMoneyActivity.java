/*
 * Looks up parking arrears for a plate number. The button shows a spinner and calls
 * getQianfeiJilu, which builds a main-thread Handler and hands it to loadArrearsData.
 * loadArrearsData checks connectivity, then calls AppContext.getPayArrears on a worker thread and
 * posts back either the PayArreras or the AppException. The Handler dismisses the spinner, sums
 * "arrears_pay" over the records, and shows the total and the record list. getQianfeiJilu1 is a
 * second query path that posts the plate over HTTP with xUtils and parses a JSON "record" array
 * itself.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.adapter.QianfeijiluAdapter;
import com.mirivio.park_car.bean.PayArreras;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欠费查询
 *
 */
public class ParkMoneyActivity extends Activity {
	private ImageView parkmoney_us_back;//返回
	private EditText edt_inputcar_license;//车牌号
	private TextView tv_qianfeizongjine;//欠费总额
	private Button btn_checkqianfeijilu;//确定
	private ListView lv_qianfeijilu;//欠费列表
	private QianfeijiluAdapter qianfeijiluAdapter;//显示欠费列表
	private ProgressDialog progressDialog;//进度条
	
	/**
	 * Created in initView; getQianfeiJilu1 sets its response charset to GBK before sending.
	 */
	HttpUtils http=null;
	private PayArreras payArreras=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkmoneycheck);
		initView();
	}
	//初始化
	private void initView(){
		http=new HttpUtils();
		//设置进度条
		progressDialog=new ProgressDialog(this);		
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage("正在努力帮您查询中...");
	    
		edt_inputcar_license=(EditText) findViewById(R.id.edt_inputcar_license);
		btn_checkqianfeijilu=(Button) findViewById(R.id.btn_checkqianfeijilu);
		lv_qianfeijilu=(ListView) findViewById(R.id.lv_qianfeijilu);
		parkmoney_us_back=(ImageView) findViewById(R.id.parkmoney_us_back);
		tv_qianfeizongjine=(TextView) findViewById(R.id.tv_qianfeizongjine);
		btn_checkqianfeijilu.setOnClickListener(checkListener);
		parkmoney_us_back.setOnClickListener(UIHelper.finish(this));// 返回按钮点击事件		
	}
	View.OnClickListener checkListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The dialog is dismissed later by the Handler, or by the offline branch of
			// loadArrearsData.
			progressDialog.show();
			getQianfeiJilu(edt_inputcar_license.getText().toString());
		}
	};
	
	protected void getQianfeiJilu(String car_license) {
		//使用Handler 完成欠费数据请求与显示，完成异步加载
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
				// The total label is made visible for every outcome, including failure.
				tv_qianfeizongjine.setVisibility(View.VISIBLE);
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				//如果请求成功，获得payArreras实体对象，显示总额和列表
				if (msg.what == 1) {
					payArreras=(PayArreras) msg.obj;
					int sum=0;
					for(int i=0;i<payArreras.getArrerasList().size();i++){
						sum+=Integer.valueOf(payArreras.getArrerasList().get(i).get("arrears_pay"));
						}
					if(sum==0){
						tv_qianfeizongjine.setText("恭喜您！还没有欠费记录哦");
					}else{
						tv_qianfeizongjine.setText("欠费总额："+sum+"元");
					}
					// Rebuilt on every successful query, so the list always shows only the latest
					// result.
					qianfeijiluAdapter=new QianfeijiluAdapter(ParkMoneyActivity.this, payArreras.getArrerasList(), R.layout.activity_qianfeijilu);
					lv_qianfeijilu.setAdapter(qianfeijiluAdapter);					
				}else if(msg.what == -1){//请求失败
					((AppException) msg.obj).makeToast(ParkMoneyActivity.this);
				}else{//显示无欠费记录
					// Any code other than 1 or -1, for example 0, is treated as no arrears.
					tv_qianfeizongjine.setText("恭喜您！还没有欠费记录哦");
				}
			}
		};
		//元数据请求
		loadArrearsData(handler,car_license);		
	}

	/**
	 * 发送请求，获取欠费数据
	 * 
	 * @param handler
	 */
	private void loadArrearsData(final Handler handler,final String car_license) {
		Log.d("zjsan", "停车场ID："+car_license);
		AppContext ac = (AppContext) getApplication();
		//判断网络连接是否可用，不可用则提示Toast
		if (!ac.isNetworkConnected()){
			// Dismissed here because no Message will arrive to dismiss it.
			progressDialog.dismiss();
			Toast.makeText(this, getString(R.string.network_not_connected),
					Toast.LENGTH_LONG).show();
		}else{
			//异步请求
			new Thread() {
				public void run() {
					AppContext ac = (AppContext) getApplication();
					Message msg = new Message();
					try {
						// Called on the worker thread, so the request stays off the main thread;
						// the result reaches the UI only through the Handler.
						PayArreras payArrears = ac.getPayArrears(car_license);
						msg.what = payArrears.getCode();// 请求成功
						msg.obj = payArrears;
					} catch (AppException e) {
						msg.what = -1;// 获取失败
						msg.obj = e;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
		
	}
	
	//欠费记录查询
	private void getQianfeiJilu1(String car_license) {
		Log.d("zjsan", "停车场ID："+car_license);
		String url="http://www.parkservice.example/api/zxxa/car_license/";
		RequestParams params=new RequestParams();
		// The plate is sent as the POST body parameter "car_license".
		params.addBodyParameter("car_license",String.valueOf(car_license));
		// 解决GET，POST请求返回数据中文乱码
		http.configResponseTextCharset("GBK");
		http.send(HttpRequest.HttpMethod.POST, 
				url,
				params, 
				new  RequestCallBack<String>() {
					@Override
					public void onStart() {
						//先获得全局Context变量，判断网络是否正常，不正常则显示Toast
						AppContext appContext = (AppContext) getApplication();
						// Only warns when offline; the request still goes ahead and a failure is
						// reported through onFailure.
						if (!appContext.isNetworkConnected()){
							UIHelper.ToastMessage(ParkMoneyActivity.this, R.string.network_not_connected);
						}
						
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							// Strips a leading byte-order mark so JSONObject can parse the text.
							if (responseInfo.result.startsWith("\ufeff")) {
										responseInfo.result = responseInfo.result.substring(1);
										}
								}
						String t = responseInfo.result;
						JSONObject json;
						try {
							json = new JSONObject(t);
							Log.d("zjsan", t);
							Log.d("myDebug", "测试获取收费员数据返回："+json.getInt("code")); 
							Log.d("myDebug", "测试获取收费员数据返回："+t); 
							// Only code 1 reads the "record" array. A missing field makes
							// getString throw JSONException, which is caught and logged below.
							if(json.getInt("code")==1){
								JSONArray jsonArray=json.getJSONArray("record");
								for(int i=0;i<jsonArray.length();i++){
									Map<String, String> map=new HashMap<String, String>();
									map.put("car_license", jsonArray.getJSONObject(i).getString("car_license"));
									if(jsonArray.getJSONObject(i).getString("seat_no")!=null&&!jsonArray.getJSONObject(i).getString("seat_no").equals("")){
										map.put("seat_no", jsonArray.getJSONObject(i).getString("seat_no"));
									}else{
										// An empty seat number gets the record's 1-based index
										// appended. Example: the third record with seat_no ""
										// becomes "3".
										map.put("seat_no",jsonArray.getJSONObject(i).getString("seat_no")+(i+1));
									}
								}
							}else{
								// Any code other than 1 only shows this toast.
								Toast.makeText(ParkMoneyActivity.this, "获取管理员数据失败", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Called on an HTTP failure; the user sees a generic network error toast.
						Log.d("zjsan", "车牌错误信息"+msg);
						Toast.makeText(ParkMoneyActivity.this, "网络错误", Toast.LENGTH_LONG).show();
					}
				});
	}


}

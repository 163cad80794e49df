/*
 * Offers the traffic message service in two modes chosen by the "code" extra: with "2" the button
 * subscribes, otherwise it starts a free trial. The click handler first checks the network.
 * Subscribing removes the push tag and opens TrafficPay with the user id. The trial sets the tag,
 * sends the user id and push token to the server on a background thread, and opens
 * TrafficListActivity. While the activity exists, a static field also exposes it.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.TrafficPay;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.UIHelper;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class TrafficOrderActivity extends Activity{
	
	private ImageView mBack ;
	private TextView mTextViewSubmit ;
	private String code;
	private int userid;
	
	public static TrafficOrderActivity trafficOrderActivity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_order);
		initView();
		// Publishes this instance through the static field so other classes can reach it; it is
		// cleared in onDestroy.
		trafficOrderActivity = this;
	}
	
	private void initView(){
		userid = getIntent().getIntExtra("userid", 0);
		Log.d("devtag", userid + "");
		code = getIntent().getStringExtra("code");
		mBack = (ImageView) findViewById(R.id.traffic_order_back);
		mTextViewSubmit = (TextView) findViewById(R.id.traffic_order_explain_submit);
		// The same "2" test picks the button text here and the action in the click listener, so
		// the two always match.
		if(code.equals("2")){
			mTextViewSubmit.setText("立刻订阅");
		}else{
			mTextViewSubmit.setText("免费体验");
		}
		
		mBack.setOnClickListener(UIHelper.finish(this));
		mTextViewSubmit.setOnClickListener(submitClickListener);
	}
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			//检测网络是否连接
			AppContext aContext = (AppContext) getApplication();
			if(!aContext.isNetworkConnected()){//判断网络是否连接
				Toast.makeText(TrafficOrderActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
			}else{
				if(code.equals("2")){
					XGPushManager.deleteTag(getApplicationContext(),"roadContentTag");
					Intent mIntent = new Intent(TrafficOrderActivity.this,TrafficPay.class);
					mIntent.putExtra("userid", userid);
					startActivity(mIntent);
				}else{
					XGPushManager.setTag(getApplicationContext(),"roadContentTag");
					String token = XGPushConfig.getToken(getApplicationContext());
					//传递数据，提交数据给服务器和获取从服务器返回的数据，必须是异步进行
					submitXGparams(userid,token,null,"roadContentTag","");
					Intent mIntent = new Intent(TrafficOrderActivity.this,TrafficListActivity.class);
					mIntent.putExtra("userid", userid);
					startActivity(mIntent);
				}
			}
		}
	};
	
	protected void submitXGparams(final int user_id, final String token, final String account, final String roadContentTag, final String carRuleTag) {
		//传递数据，提交数据给服务器和获取从服务器返回的数据，必须是异步进行
		//获取“处理者”对象
		Handler handler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
			}
		};
		//在子线程中提交数据给服务器
		new Thread(){
			public void run(){
				
				//获取数据，实例化AppContext对象，就是为了调用Application的方法，所以必须写，否则会error
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				//将服务器返回的结果存进msg
				msg.obj = ac.submitXGparams(user_id,token,account,roadContentTag,carRuleTag);
				//发送结果
				handler.sendMessage(msg);
			}
		}.start();
	} 

	@Override
	protected void onDestroy() {
		// If another TrafficOrderActivity was created after this one, the check leaves the field
		// pointing to the newer instance when this one is destroyed.
		if (trafficOrderActivity == this) {
			trafficOrderActivity = null;
		}
		super.onDestroy();
	}
}

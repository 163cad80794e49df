/*
 * Lets the user pick one of three payment buttons and opens ExternalPartner with the price, the
 * cached user name and a mode code for the button pressed. The price comes from the launching
 * intent. The user name is read from the application's cache on a background thread and handed
 * back through a Handler on the main thread, so a click before that read finishes forwards a null
 * user name.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;

public class PayListActivity extends Activity {
	private Users mUsers = new Users();
	private ImageView mAlipay,mWeixinpay,mUnionpay;
	private String userName,price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_list);
		initView();
		getUserInfo();
	}

	private void initView() {
		// If the launching intent has no "price" extra, price stays null and is forwarded
		// unchanged.
		price = getIntent().getStringExtra("price");
		mAlipay = (ImageView) findViewById(R.id.pay_alipay);
		mWeixinpay = (ImageView) findViewById(R.id.pay_weixinpay);
		mUnionpay = (ImageView) findViewById(R.id.pay_unionpay);
		
		mAlipay.setOnClickListener(payClickListener);
		mWeixinpay.setOnClickListener(payClickListener);
		mUnionpay.setOnClickListener(payClickListener);
	}
	
	/**
	 * Each click starts a new ExternalPartner activity, and userName is taken at click time, not
	 * when the screen opened.
	 */
	private void goExternal(String mode){
		Intent goPayIntent = new Intent(this,ExternalPartner.class);
		goPayIntent.putExtra("userName", userName);
		goPayIntent.putExtra("price", price);
		goPayIntent.putExtra("mode", mode);
		startActivity(goPayIntent);
	}
	
	private View.OnClickListener payClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps the alipay button to mode "1", weixinpay to "2" and unionpay to "3"; any other
			// view id does nothing.
			switch (v.getId()) {
			case R.id.pay_alipay:
				goExternal("1");
				break;
			case R.id.pay_weixinpay:
				goExternal("2");
				break;
			case R.id.pay_unionpay:
				goExternal("3");
				break;
			default:
				break;
			}
		}
	};
	
	//获取user类，得到用户名
	private void getUserInfo() {
		// Built on the main thread during onCreate, so handleMessage runs there and userName is
		// written on the same thread that reads it on click; a -1 reply leaves userName unchanged.
		Handler userinfoHandler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					mUsers = (Users) msg.obj;
					userName = mUsers.getUserName();
				} else if (msg.what == -1) {
					
				}
			}
		};
		readUserInfo(userinfoHandler);
	}

	// 获取userinfo的缓存
	private void readUserInfo(final Handler handler) {
		// readObject runs off the main thread; a found user is sent as what 1, otherwise what -1
		// with a null obj.
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				Users user = (Users) ac.readObject("userinfo");
				if (user != null) {
					msg.what = 1;
					msg.obj = user;
				} else {
					msg.what = -1;
					msg.obj = user;
				}
				handler.sendMessage(msg);

			}
		}.start();
	}
	
}

/*
 * Sells a traffic-info subscription at a fixed price. After a successful payment it tags the
 * device for traffic pushes and reports the push token to the server in the background. It then
 * opens the traffic list for the same user and closes both itself and the order screen.
 */
package com.alipay.android.msp.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirivio.park_car.R;
import com.mirivio.park_car.TrafficListActivity;
import com.mirivio.park_car.TrafficOrderActivity;
import com.mirivio.park_car.tool.AppContext;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * 路况信息订阅支付：支付成功后订阅路况推送并打开路况信息
 */
public class TrafficPay extends PayBaseActivity {

	/** 订阅价格（元） */
	public static final String PRICE = "10";
	/**
	 * Taken from the intent with 0 as the default, and used both for the payment and for the push
	 * registration.
	 */
	private int userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_pay);
		userid = getIntent().getIntExtra("userid", 0);
		((TextView) findViewById(R.id.price)).setText("路况信息订阅：￥" + PRICE);
		findViewById(R.id.traffic_pay_alipay).setOnClickListener(payClickListener);
		findViewById(R.id.traffic_pay_weixinpay).setOnClickListener(payClickListener);
		findViewById(R.id.traffic_pay_unionpay).setOnClickListener(payClickListener);
	}

	private View.OnClickListener payClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String mode = v.getId() == R.id.traffic_pay_alipay ? "1" : v.getId() == R.id.traffic_pay_weixinpay ? "2" : "3";
			startPay(userid, PRICE, "路况信息订阅", mode);
		}
	};

	@Override
	protected void onPayResult(boolean paid, String msg) {
		// On failure or cancel the screen stays open so the user can pick another channel.
		if (!paid) {
			return;
		}
		// This is the same tag that the traffic switch in the settings screen sets and deletes.
		XGPushManager.setTag(getApplicationContext(), "roadContentTag");
		final String token = XGPushConfig.getToken(getApplicationContext());
		final AppContext ac = (AppContext) getApplication();
		// The submit is network work and runs on its own thread; the screen moves on without
		// waiting for it.
		new Thread() {
			public void run() {
				ac.submitXGparams(userid, token, null, "roadContentTag", "");
			}
		}.start();
		Intent intent = new Intent(this, TrafficListActivity.class);
		intent.putExtra("userid", userid);
		startActivity(intent);
		// The order screen is reached through its static reference and finished so that back does
		// not return to it; this step is skipped when the reference is null.
		if (TrafficOrderActivity.trafficOrderActivity != null) {
			TrafficOrderActivity.trafficOrderActivity.finish();
		}
		finish();
	}
}

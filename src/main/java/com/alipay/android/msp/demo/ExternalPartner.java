/*
 * Starts a payment as soon as the screen opens, using the price, channel and user name passed in
 * the intent. It then shows in the body view the outcome text that PayBaseActivity reports back.
 */
package com.alipay.android.msp.demo;

import android.os.Bundle;
import android.widget.TextView;

import com.mirivio.park_car.R;

/**
 * 广告商品支付：按所选渠道支付 price 元并显示结果
 */
public class ExternalPartner extends PayBaseActivity {

	/**
	 * Read at index mode minus one, so the mode extra must be "1", "2" or "3" for the subject to
	 * be found.
	 */
	private static final String[] CHANNELS = { "支付宝", "微信支付", "银联支付" };
	private TextView mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_item);
		String userName = getIntent().getStringExtra("userName");
		String price = getIntent().getStringExtra("price");
		String mode = getIntent().getStringExtra("mode");
		((TextView) findViewById(R.id.subject)).setText(CHANNELS[Integer.parseInt(mode) - 1]);
		((TextView) findViewById(R.id.price)).setText("￥" + price);
		mResult = (TextView) findViewById(R.id.body);
		mResult.setText("正在支付...");
		// The user id is fixed at 0 here, and a missing user name leaves only the product label in
		// the payment description.
		startPay(0, price, "广告商品 " + (userName == null ? "" : userName), mode);
	}

	@Override
	protected void onPayResult(boolean paid, String msg) {
		mResult.setText(msg);
	}
}

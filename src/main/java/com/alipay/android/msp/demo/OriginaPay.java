/*
 * Shows a checkup booking (station, date, plate and price) and lets the user pay through one of
 * three buttons. After a successful payment it returns RESULT_OK to the caller and closes. A
 * failure or cancel leaves the screen open for another attempt.
 */
package com.alipay.android.msp.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirivio.park_car.R;
import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;

/**
 * 审车预约支付：显示预约信息和价格，支付成功后返回预约界面提交订单
 */
public class OriginaPay extends PayBaseActivity {

	/**
	 * content joins station name, date and plate with single spaces and is sent as the payment
	 * description.
	 */
	private String price, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_origina_pay);
		price = getIntent().getStringExtra("price");
		content = getIntent().getStringExtra("lsParkName") + " " + getIntent().getStringExtra("checkdate") + " "
				+ getIntent().getStringExtra("car_num");
		((TextView) findViewById(R.id.subject)).setText(getIntent().getStringExtra("lsParkName"));
		((TextView) findViewById(R.id.price)).setText("￥" + price);
		((TextView) findViewById(R.id.body)).setText("预约日期：" + getIntent().getStringExtra("checkdate") + "  车牌号："
				+ getIntent().getStringExtra("car_num"));
		findViewById(R.id.origina_pay_alipay).setOnClickListener(payClickListener);
		findViewById(R.id.origina_pay_weixinpay).setOnClickListener(payClickListener);
		findViewById(R.id.origina_pay_unionpay).setOnClickListener(payClickListener);
	}

	private View.OnClickListener payClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Maps the tapped button to the mode string: the alipay button gives 1, the weixin
			// button 2, and any other view 3.
			String mode = v.getId() == R.id.origina_pay_alipay ? "1" : v.getId() == R.id.origina_pay_weixinpay ? "2" : "3";
			// The stored "userinfo" object is read from the application; with no stored user the
			// payment goes out with user id 0.
			Users user = (Users) ((AppContext) getApplication()).readObject("userinfo");
			startPay(user == null ? 0 : user.getUserID(), price, content, mode);
		}
	};

	@Override
	protected void onPayResult(boolean paid, String msg) {
		// Only success closes the screen, so the caller receives RESULT_OK on success and no
		// result in any other case.
		if (paid) {
			setResult(RESULT_OK);
			finish();
		}
	}
}

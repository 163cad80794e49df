/*
 * Base class for the payment screens. startPay fetches a transaction number from the server on a
 * worker thread and hands it to the UnionPay plugin on the UI thread. onActivityResult turns the
 * plugin's reply into a toast and a call to the subclass's onPayResult.
 */
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nordaria.android.msp.demo.UPMPUtil;

/**
 * 支付界面共用：从服务器取得银联交易流水号，调用银联支付控件，并处理支付结果
 */
public abstract class PayBaseActivity extends Activity {

	public static final String TN_URL = "http://www.parkservice.example/api/tn/";
	public static final String SELLER = "park_car";
	/** 银联交易模式："00" 为正式环境 */
	public static final String UNIONPAY_MODE = "00";

	/**
	 * 支付 price 元；mode 为所选支付渠道，各渠道都经银联控件以 UNIONPAY_MODE 支付
	 */
	protected void startPay(final int userid, final String price, final String content, final String mode) {
		final UPMPUtil upmp = new UPMPUtil(TN_URL, this);
		// The Handler binds to the looper of the thread that calls startPay, so startPay must run
		// on the UI thread for the plugin to be started there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				upmp.doStartUnionPayPlugin((String) msg.obj, UNIONPAY_MODE);
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// getTn does the network request, which is why it runs off the UI thread; whatever
				// it returns is passed to the plugin unchanged.
				msg.obj = upmp.getTn(userid, price, SELLER, content);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 银联支付控件返回 pay_result：success、fail 或 cancel
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no extras there is nothing to report, so neither the toast nor onPayResult happens;
		// requestCode is not checked, so every returning activity is handled here.
		if (data == null || data.getExtras() == null) {
			return;
		}
		String result = data.getExtras().getString("pay_result");
		String msg;
		// pay_result is compared without regard to case; any value other than success or fail,
		// including a missing one, is reported as a cancel.
		if ("success".equalsIgnoreCase(result)) {
			msg = "支付成功！";
		} else if ("fail".equalsIgnoreCase(result)) {
			msg = "支付失败！";
		} else {
			msg = "用户取消了支付";
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		// paid is true only for success, so subclasses see fail and cancel alike as false.
		onPayResult("success".equalsIgnoreCase(result), msg);
	}

	protected abstract void onPayResult(boolean paid, String msg);
}

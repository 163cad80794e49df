// Stand-in for the UnionPay plugin's PayActivity (com.unionpay.uppay): a billing stand-in that pays nothing, finishing at once with "pay_result" = "cancel"; only a test's own call to setResultForTest(String) makes the next payment answer otherwise. A "success" answer is reported to the merchant's server first, as UnionPay notifies it: a POST of tn and pay_result to the setting park_car.unionpay.notify (the stand-in server's /api/tn/notify/).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayActivity extends Activity {
	private static String nextResult;

	/** Tests only: the "pay_result" ("success", "fail", "cancel") of the next payment; later ones answer "cancel" again. */
	public static synchronized void setResultForTest(String payResult) {
		nextResult = payResult;
	}

	private static synchronized String takeResult() {
		String result = nextResult != null ? nextResult : "cancel";
		nextResult = null;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = takeResult();
		if ("success".equals(result)) {
			notifyMerchant(getIntent().getStringExtra("tn"), result);
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}

	/** Posts the trade's result to the merchant's server, off the main thread, and waits for its answer. */
	private static void notifyMerchant(final String tn, final String result) {
		Thread post = new Thread() {
			public void run() {
				try {
					URL url = new URL(System.getProperty("park_car.unionpay.notify", "http://www.parkservice.example/api/tn/notify/"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(("tn=" + URLEncoder.encode(tn, "UTF-8") + "&pay_result=" + result).getBytes("UTF-8"));
					out.close();
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		post.start();
		try {
			post.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

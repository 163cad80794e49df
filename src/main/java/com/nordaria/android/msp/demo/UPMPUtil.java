/*
 * Fetches a UnionPay transaction number (tn) by posting order fields to a server, then either
 * launches the UnionPay payment plugin with that tn or shows an error dialog. getTn blocks on the
 * network and returns null on any failure, and doStartUnionPayPlugin treats a null or empty tn as
 * a failed connection. The constructor fixes the endpoint URL and the activity that hosts the
 * dialog and the plugin.
 */
package com.nordaria.android.msp.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UPMPUtil {
	private String Tn_Url;
	private Activity activity;
	/**
	 * Reassigned by each getTn call and shut down in that call's finally block.
	 */
	HttpClient httpClient;

	/**
	 * Tn_Url is the endpoint getTn posts to, and activity is used both to build the alert dialog
	 * and to start the payment plugin.
	 */
	public UPMPUtil(String Tn_Url, Activity activity) {
		this.Tn_Url = Tn_Url;
		this.activity = activity;
	}

	/**
	 * 获取银联交易流水号
	 * 
	 * @param userid
	 *            用户ID
	 * @param orderPrice
	 *            交易金额
	 * @param seller
	 *            商户号
	 * @param content
	 *            订单描述
	 */
	public String getTn(int userid, String orderPrice, String seller,
			String content) {
		Log.d("paydebug",
				String.valueOf(userid) + "," + orderPrice + "," + seller + ","
						+ content);
		// The price conversion below runs before the try, so a null or non-numeric orderPrice
		// throws to the caller; it rounds to the nearest fen, e.g. "75.20" becomes "7520".
		String path = Tn_Url;
		// 金额换算为分
		orderPrice = String.valueOf(Math.round(Float.parseFloat(orderPrice) * 100));
		System.out.println(path);
		Log.d("paydebug", path);
		// Each call builds a new client, shut down when done, and blocks until the server answers.
		httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(path);

		String userId = String.valueOf(userid);

		// Form fields sent to the server: orderPrice is already in fen here, and flat is always
		// "1".
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("orderPrice", orderPrice));
		nameValuePairs.add(new BasicNameValuePair("userid", userId));
		nameValuePairs.add(new BasicNameValuePair("seller", seller));
		nameValuePairs.add(new BasicNameValuePair("content", content));
		nameValuePairs.add(new BasicNameValuePair("flat", "1"));

		HttpResponse response;
		try {
			// The form is URL-encoded as GBK, so non-ASCII text such as the order description
			// reaches the server as GBK bytes.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "GBK"));
			response = httpClient.execute(httpPost);
			// Only status 200 produces a result. Any other status, or an I/O or JSON exception
			// caught below, falls through to return null.
			if (response.getStatusLine().getStatusCode() == 200) {
				String stringJson = EntityUtils.toString(response.getEntity());
				// The body must be a JSON object holding the string keys code, msg and info. If
				// any of them is missing, getString throws into the catch and the method returns
				// null.
				JSONObject orderResult = new JSONObject(stringJson);
				System.out.println("==============" + orderResult.toString());
				System.out.println("=============="
						+ orderResult.getString("code"));
				System.out.println("==============" + orderResult.getString("msg"));
				// The info value is the tn that is passed on to doStartUnionPayPlugin.
				String tn = orderResult.getString("info");
				
				Log.d("paydebug", tn);
				Log.d("paydebug", stringJson);
				return tn;

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs on every path, including the successful return, so the connection manager
			// of this call's client is always released.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 调用银联支付控件
	 * 
	 * @param tn
	 *            银联交易流水号
	 * @param mode
	 *            交易模式
	 */
	public void doStartUnionPayPlugin(String tn, final String mode) {
		Log.d("paydebug", String.valueOf(tn) + "交易模式：" + mode);
		// getTn returns null on any failure, so a null or empty tn shows a retry alert instead of
		// starting payment.
		if (tn == null || tn.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			// Hands the tn and the caller's mode to the plugin's PayActivity, started from the
			// given activity.
			UPPayAssistEx.startPayByJAR(activity, PayActivity.class,
					null, null, tn, mode);

		}
	}
}

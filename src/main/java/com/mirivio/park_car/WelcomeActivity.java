/*
 * Decides the first screen. A worker thread fetches the launch advert and, when it has pictures,
 * downloads the first bigpic into the Advert. The Handler then opens AdHomeActivity with the
 * serialized advert on code 1, or HomeActivity otherwise, and closes itself either way.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.tool.ApiClient;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.UIHelper;

/**
 * 启动页：加载启动广告及其图片后进入广告页，没有广告或加载失败时直接进入主页
 */
public class WelcomeActivity extends Activity {

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			if (msg.what == 1) {
				intent.setClass(WelcomeActivity.this, AdHomeActivity.class);
				intent.putExtra("advert", (Advert) msg.obj);
			} else {
				// -1 carries the exception caught on the worker thread, shown as a toast before
				// going home.
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(WelcomeActivity.this);
				}
				intent.setClass(WelcomeActivity.this, HomeActivity.class);
			}
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		final AppContext ac = (AppContext) getApplication();
		if (!ac.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
			// When offline the app goes straight to home; what 0 skips the error toast.
			mHandler.sendEmptyMessage(0);
			return;
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Advert advert = ac.getAdvert(1.0, 1.0, 1);
					// The picture is downloaded here, off the UI thread, so the ad page can show
					// it at once; Advert carries it across the intent as PNG bytes.
					if (advert.getCode() == 1 && advert.getAdPicList().size() > 0) {
						advert.setBitmap(ApiClient.getNetBitmap(advert.getAdPicList().get(0).get("bigpic")));
					}
					msg.what = advert.getCode();
					msg.obj = advert;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}

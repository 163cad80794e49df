/*
 * Shows a splash advert image passed in through the "advert" Intent extra, then opens HomeActivity
 * after a 4-second delay unless the user has tapped through to the ad. onCreate reads the advert's
 * bitmap into the static mBitmap, binds it and the click listener, and then arms the timer with
 * setHandler. setHandler builds a main-thread Handler, and loadCfg posts its delayed message 0
 * from a short-lived thread. Tapping the image sets toAdDetail and opens AdDetailActivity, first
 * fetching an advert from AppContext on a background thread when none is held. onDestroy removes
 * the pending timer message and recycles the shared bitmap.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;
import com.mirivio.park_car.tool.BitmapManager;

import java.util.Map;

/**
 * 主页广告页
 */
public class AdHomeActivity extends Activity {

	private ImageView mHomeAdImg;

	/**
	 * Thread whose only job is to post the delayed timer message; it ends as soon as the message
	 * is posted.
	 */
	private Thread mThread;
	/** The timer's handler, so that onDestroy can drop its pending message. */
	private Handler moHandler;
	/**
	 * Static, so every instance shares it; onDestroy recycles it, and after that it can no longer
	 * be drawn.
	 */
	public static Bitmap mBitmap = null;
	private Advert advert = null;
	private AppContext ac = (AppContext) getApplication();
	private BitmapManager bmpManager;
	private String imgUrl;
	/**
	 * Set when the user taps through to the ad detail, so that a timer firing later only finishes
	 * this screen instead of also opening HomeActivity.
	 */
	private boolean toAdDetail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_ad);
		
		advert = (Advert) getIntent().getSerializableExtra("advert");
		if (advert != null && !advert.equals("")) {
			Log.d("myDebug", "传递advert成功");
		}
		mBitmap = advert.getBitmap();
		
		if (mBitmap == null || mBitmap.equals("")) {
			Log.d("myDebug", "传递图片失败");
		} else {
			Log.d("myDebug", "传递图片成功");
		}
		mHomeAdImg = (ImageView) findViewById(R.id.home_ad_img);
		// A null bitmap only leaves the image view empty; it does not throw.
		mHomeAdImg.setImageBitmap(mBitmap);
		mHomeAdImg.setOnClickListener(adClickListener);
		// Armed last, so the 4-second countdown starts once the ad is already on screen.
		setHandler();
	}

	private void initHomeAd() {
		Handler adHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					advert = (Advert) msg.obj;
					if (advert.getAdPicList().size() == 0) {
						setHandler();
					} else {
						imgUrl = advert.getAdPicList().get(0).get("bigpic");
						Log.d("myDebug", "imageUrl:" + imgUrl);
						mHomeAdImg.setImageBitmap(mBitmap);

						setHandler();
					}
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(AdHomeActivity.this);
					setHandler();
				} else if (msg.what == 0) {
					setHandler();
				}
			}

		};
		loadHomeAd(adHandler);
	}

	/**
	 * 获取主页广告
	 * 
	 * @param handler
	 */

	private void loadHomeAd(final Handler handler) {
		// When offline, only a toast is shown and the handler never receives a message, so the
		// caller's callback does not run at all.
		if (!ac.isNetworkConnected()) {
			Toast.makeText(this, getString(R.string.network_not_connected), Toast.LENGTH_LONG)
					.show();
		} else {

			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						Advert advert = ac.getAdvert(1.0, 1.0, 1);
						// The advert's own code becomes msg.what; the click handler treats 1 as
						// success.
						msg.what = advert.getCode();
						msg.obj = advert;
					} catch (AppException e) {
						e.printStackTrace();
						// -1 marks failure, and obj carries the exception so the handler can show
						// it as a toast.
						msg.what = -1;
						msg.obj = e;
					}
					// Delivery happens on the thread that created the handler (the main thread
					// here), where views may safely be touched.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 定时器
	 */
	private void setHandler() {
		// Each call arms its own delayed message; onDestroy drops the pending one of the latest call.
		moHandler = new Handler() {
			@Override
			public void handleMessage(Message poMsg) {
				// Only what 0 is acted on, which is the value loadCfg posts.
				switch (poMsg.what) {
				case 0:
					if (!toAdDetail) {
						startMainActivity();
					} else {
						finish();
					}
					break;
				}
			}
		};
		loadCfg(moHandler);
	}

	/**
	 * 启动线程
	 * 
	 * @param handler
	 */
	private void loadCfg(final Handler handler) {

		mThread = new Thread() {
			public void run() {
				// The message is posted from this worker thread, but the handler was created on
				// the main thread, so handleMessage runs there 4000 ms (4 s) later.
				handler.sendEmptyMessageDelayed(0, 4000);
			}
		};
		mThread.start();
	}

	/**
	 * 跳转到主页面
	 */
	private void startMainActivity() {
		Intent loIntent = new Intent();
		loIntent.setClass(AdHomeActivity.this, HomeActivity.class);
		startActivity(loIntent);
		// Finishing removes the splash from the back stack, so Back from HomeActivity does not
		// return to it.
		finish();
	}

	@Override
	protected void onDestroy() {
		if (moHandler != null) {
			// Dropping message 0 stops a pending timer from launching HomeActivity after this
			// screen is gone; only the handler from the latest setHandler call is cleared.
			moHandler.removeMessages(0);
		}
		if (mBitmap != null && !mBitmap.isRecycled()) {
			// mBitmap is static, so recycling it here frees the pixels for every holder of that
			// reference.
			mBitmap.recycle();
			System.gc();
		}
		super.onDestroy();
	}

	private View.OnClickListener adClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			AppContext ac = (AppContext) getApplication();
			if (!ac.isNetworkConnected()) {
				Toast.makeText(AdHomeActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
			} else {
				// No advert held: fetch one from the server first, and open the detail page from
				// the callback.
				if (advert == null) {

					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								advert = (Advert) msg.obj;
								// Takes the "bigpic" URL of the first picture in the advert's
								// list.
								imgUrl = advert.getAdPicList().get(0)
										.get("bigpic");
								bmpManager = new BitmapManager(
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.welcome));
								// Hands the URL, the ad image view and the welcome drawable to
								// BitmapManager before leaving for the detail page.
								bmpManager
										.loadBitmap(
												AdHomeActivity.this,
												imgUrl,
												mHomeAdImg,
												BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.welcome),
												480, 800, true);
								// Marks the tap-through so a timer that is still pending only
								// finishes this screen.
								toAdDetail = true;
								Intent intent = new Intent();
								intent.setClass(AdHomeActivity.this,
										AdDetailActivity.class);
								intent.putExtra("advert", advert);
								intent.putExtra("position", 0);
								intent.putExtra("adtype", 1);
								startActivity(intent);
								finish();
							} else if (msg.what == -1) {
								((AppException) msg.obj)
										.makeToast(AdHomeActivity.this);
							}
						}
					};
					loadHomeAd(handler);
				} else {
					// The advert already came in through the Intent, so the detail page opens at
					// once with no network round trip.
					Log.d("myDebug", "mBitmap不为空");
					toAdDetail = true;
					Intent intent = new Intent();
					intent.setClass(AdHomeActivity.this, AdDetailActivity.class);
					intent.putExtra("advert", advert);
					intent.putExtra("position", 0);
					intent.putExtra("adtype", 1);
					startActivity(intent);
					finish();
				}

			}
		}
	};
}

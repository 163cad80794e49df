/*
 * Builds the home screen with links to the service and seller lists and a user popup, then loads
 * the scrolling adverts. A worker thread fetches them, and a Handler on the UI thread either fills
 * the ViewFlow and starts auto scrolling or hides the advert frame. Without a network connection
 * the frame is hidden at once and no request is made.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.mirivio.park_car.adapter.HomeImageAdapter;
import com.mirivio.park_car.bean.Advert;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.AppException;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 主页：滚动广告、行车服务、商户和用户菜单
 */
public class HomeActivity extends Activity {

	private FrameLayout mADlayout;
	private ViewFlow viewFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mADlayout = (FrameLayout) findViewById(R.id.home_framelayout);
		viewFlow = (ViewFlow) findViewById(R.id.home_viewflow);
		findViewById(R.id.home_service_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, ServerMoreActivity.class));
			}
		});
		findViewById(R.id.home_tenant_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, SellerMoreActivity.class));
			}
		});
		findViewById(R.id.home_user_img).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new PersonPopWindow(HomeActivity.this).showPopupWindow(v);
			}
		});
		loadAdvert();
	}

	/**
	 * 加载首页滚动广告
	 */
	private void loadAdvert() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The cast runs only when what is 1, so the empty offline message, whose obj is
				// null, never reaches it; a code of 1 with an empty list still takes the hide
				// branch.
				if (msg.what == 1 && ((Advert) msg.obj).getAdPicList().size() > 0) {
					Advert advert = (Advert) msg.obj;
					mADlayout.setVisibility(View.VISIBLE);
					viewFlow.setAdapter(new HomeImageAdapter(HomeActivity.this, advert.getAdPicList(), advert));
					viewFlow.setmSideBuffer(advert.getAdPicList().size());
					viewFlow.setFlowIndicator((CircleFlowIndicator) findViewById(R.id.home_viewflowindic));
					viewFlow.setTimeSpan(4500);
					viewFlow.setSelection(3000);
					viewFlow.startAutoFlowTimer();
				} else {
					// -1 carries the AppException caught on the worker thread and shows it as a
					// toast; any other code hides the frame silently.
					if (msg.what == -1) {
						((AppException) msg.obj).makeToast(HomeActivity.this);
					}
					mADlayout.setVisibility(View.GONE);
				}
			}
		};
		final AppContext ac = (AppContext) getApplication();
		// When offline the request is skipped; message 0 takes the hide branch with no toast.
		if (!ac.isNetworkConnected()) {
			handler.sendEmptyMessage(0);
			return;
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Advert advert = ac.getAdvert(22, 22, 2);
					// The server code becomes msg.what, so only code 1 shows the adverts.
					msg.what = advert.getCode();
					msg.obj = advert;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}

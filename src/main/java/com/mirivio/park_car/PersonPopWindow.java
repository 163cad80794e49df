/*
 * A drop-down user-centre popup with six entries: profile, share, order check, settings, update
 * check and about. The constructor starts a background read of the cached Users object, and a
 * main-thread Handler stores the result in users. Until that read succeeds, the order-check entry
 * takes its user ID from the Users instance created when the field was initialised.
 * showPopupWindow toggles the popup and binds the entry listeners on every call. Each entry click
 * first requires a network connection.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UpdateManager;

public class PersonPopWindow extends PopupWindow {
	private View contentView;
	private Activity context;
	private Users users = new Users();

	public PersonPopWindow(Activity context) {
		// context must be set before the reading thread starts
		this.context = context;
		// The Handler is created here, so the constructor has to run on a thread with a Looper,
		// normally the main thread.
		getUserInfo();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.activity_user_info_popwindow, null);

		// The width is half the screen plus 50 px. For example, a 1080 px wide display gives 590.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(w / 2 + 50);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Outside touches close the popup; the background drawable set below is what lets
		// PopupWindow handle such touches on older platform versions.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
	}

	// 显示popupwindow
	public void showPopupWindow(View parent) {
		// Works as a toggle: a call while the popup is showing dismisses it instead. The x offset
		// is half the parent's layout width, so a 120 px wide parent gives a 60 px offset, shown
		// 18 px below the anchor.
		if (!this.isShowing()) {
			// 以下拉方式显示popwindow
			this
					.showAsDropDown(parent, parent.getLayoutParams().width / 2, 18);

		} else {
			this.dismiss();
		}

		// contentView is inflated once, so these lookups return the same views on every call, and
		// rebinding the listeners has no further effect.
		ll_user_info_personmsg = (LinearLayout) contentView.findViewById(R.id.user_info_personmsg);
		ll_user_info_sharefrends = (LinearLayout) contentView.findViewById(R.id.user_info_sharefrends);
		ll_user_info_ordercheck = (LinearLayout) contentView.findViewById(R.id.user_info_ordercheck);
		ll_user_info_set = (LinearLayout) contentView.findViewById(R.id.user_info_set);
		ll_user_info_softupdate = (LinearLayout) contentView.findViewById(R.id.user_info_softupdate);
		ll_user_info_aboutus = (LinearLayout) contentView.findViewById(R.id.user_info_aboutus);

		ll_user_info_personmsg.setOnClickListener(user_info_listener);
		ll_user_info_sharefrends.setOnClickListener(user_info_listener);
		ll_user_info_ordercheck.setOnClickListener(user_info_listener);
		ll_user_info_set.setOnClickListener(user_info_listener);
		ll_user_info_softupdate.setOnClickListener(user_info_listener);
		ll_user_info_aboutus.setOnClickListener(user_info_listener);
	}

	/**
	 * Package-private and null until showPopupWindow first runs.
	 */
	LinearLayout ll_user_info_personmsg, ll_user_info_sharefrends, ll_user_info_ordercheck, ll_user_info_set,
			ll_user_info_softupdate, ll_user_info_aboutus;

	View.OnClickListener user_info_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppContext ac = (AppContext) context.getApplication();
			Intent intent = null;
			// With no connection, every entry only shows the toast, including share and update
			// check, and the popup stays open.
			if (!ac.isNetworkConnected()) {
				Toast.makeText(context, context.getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
				return;
			}
			// Shared by the entries that open app screens; the share entry builds its own
			// ACTION_SEND intent.
			intent = new Intent();
			switch (v.getId()) {
			case R.id.user_info_personmsg:
				intent.setClass(context, UserInfoActivity.class);
				context.startActivity(intent);
				dismiss();
				break;

			case R.id.user_info_sharefrends:
				// Plain-text share offered through a chooser titled with the host activity's
				// title.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享给好友");
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						"我最近使用了一款手机搜车位和审车预约的APP，非常方便请点击下载www.parkapp.example/app/zxxa.apk");
				context.startActivity(Intent.createChooser(shareIntent, context.getTitle()));
				dismiss();
				break;
			case R.id.user_info_aboutus:
				intent.setClass(context, AboutUsActivity.class);
				context.startActivity(intent);
				dismiss();
				break;
			case R.id.user_info_set:
				intent.setClass(context, SetCenterActivity.class);
				context.startActivity(intent);
				dismiss();
				break;
			case R.id.user_info_ordercheck:
				intent.setClass(context, UserOrderActivity.class);
				// Uses whatever user the Handler last stored.
				intent.putExtra("userid", users.getUserID());
				context.startActivity(intent);
				dismiss();
				break;
			case R.id.user_info_softupdate:
				// Runs the update check with the host activity as context, then closes the popup.
				UpdateManager.getUpdateManager().checkAppUpdate(context, true);
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	// 获取userinfo的缓存
	private void getUserInfo() {
		// Logs every reply. A cached user whose name is empty still replaces users but shows a
		// failure toast. A -1 reply leaves users as it was.
		Handler userinfoHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.d("parkdebug", "usera创建成功，进入个人中心");
				if (msg.what == 1) {
					users = (Users) msg.obj;
					Log.d("parkdebug",
							"个人中心的user," + users.getUserID() + "," + users.getUserName());
					//不判断userID，只判断userName
					if (StringUtils.isEmpty(users.getUserName())) {
						Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == -1) {

				}
			}
		};
		readUserInfo(userinfoHandler);
	}

	// 获取userinfo的缓存
	private void readUserInfo(final Handler handler) {
		// The cache read happens off the main thread; a found user is sent as what 1, otherwise
		// what -1 with a null obj.
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) context.getApplication();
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

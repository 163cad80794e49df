/*
 * Collects a plate number and an engine number for a traffic-violation lookup, pre-filled from the
 * "userCarRule" preferences. On submit it checks the network, then reads the cached "userinfo"
 * user on a background thread. If no user or no user name is found, it sends the user to
 * UserCenterActivity. Otherwise it validates the input and opens CarRuleListActivity with userid,
 * carnumber and enginenumber.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;

/**
 * 交通违章 基本信息填写页
 */
public class CarRuleActivity extends Activity {

	private ImageView mImgBack;
	private TextView mTextViewSubmit;
	private EditText mEditTextCarnumber, mEditTextEnginenumber;
	/**
	 * Starts as an empty Users and is replaced by the cached user before toCarRuleList reads its
	 * id.
	 */
	private Users users = new Users();
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rule);

		initView();
	}

	private void initView() {
		mImgBack = (ImageView) findViewById(R.id.car_rule_back);
		mTextViewSubmit = (TextView) findViewById(R.id.car_rule_text_submit);
		mEditTextCarnumber = (EditText) findViewById(R.id.car_rule_carnumber_edit);
		mEditTextEnginenumber = (EditText) findViewById(R.id.car_rule_enginenumber_edit);

		pref = getSharedPreferences("userCarRule", Context.MODE_PRIVATE);

		if (pref != null) {
			mEditTextCarnumber.setText(pref
					.getString("carnumber", "\u9655A"));
			mEditTextEnginenumber.setText(pref
					.getString("enginenumber", ""));
		}

		mImgBack.setOnClickListener(UIHelper.finish(this));
		mTextViewSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AppContext ac = (AppContext) getApplication();
				if (!ac.isNetworkConnected()) {
					Toast.makeText(
							CarRuleActivity.this,
							getString(R.string.network_not_connected),
							Toast.LENGTH_LONG).show();
				} else {
					getUserInfo();
				}
			}
		});
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// what 1 means a cached Users object was found.
					users = (Users) msg.obj;
					// A cached user with an empty name counts as unregistered and is sent to
					// register.
					if (StringUtils.isEmpty(users.getUserName())) {
						Toast.makeText(CarRuleActivity.this, "请先注册",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(CarRuleActivity.this,
								UserCenterActivity.class);
						startActivity(intent);
					} else {
						toCarRuleList();
					}
				} else if (msg.what == -1) {
					// -1 means there is no cached object at all; the user goes straight to the
					// user center, without a toast.
					Intent intent = new Intent();
					intent.setClass(CarRuleActivity.this,
							UserCenterActivity.class);
					startActivity(intent);
				}
			}
		};
		readUserInfo(handler);
	}

	private void readUserInfo(final Handler handler) {
		new Thread() {
			public void run() {
				// The cache lookup runs on this worker thread; the handler, created on the main
				// thread, receives the result there.
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				Users users = (Users) ac.readObject("userinfo");
				if (users != null) {
					msg.what = 1;
					msg.obj = users;
				} else {
					msg.what = -1;
					msg.obj = users;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void toCarRuleList() {
		String carnumber = mEditTextCarnumber.getText().toString();
		String enginenumber = mEditTextEnginenumber.getText().toString();

		// The plate must be exactly 7 characters long; for example, a 6-character entry only shows
		// a toast and nothing is launched.
		if (StringUtils.isEmpty(carnumber) || carnumber.length() != 7) {
			Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(enginenumber)) {
			Toast.makeText(this, "请输入发动机号", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, CarRuleListActivity.class);
			// users was set from the cache by the handler just before this method was called.
			intent.putExtra("userid", users.getUserID());
			intent.putExtra("carnumber", carnumber);
			intent.putExtra("enginenumber", enginenumber);
			startActivity(intent);
		}
	}
}

/*
 * Shows the phone number from a user record that the application object stores under the key
 * "userinfo", and opens ChangeInfoActivity to change it. getUserInfo builds a handler on the main
 * thread, and readUserInfo reads the record on a new thread and posts it back. The handler keeps
 * the record in the users field and updates the label. Because getUserInfo runs from both onCreate
 * and onResume, the record is read again each time the screen comes back, such as after
 * ChangeInfoActivity closes.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.bean.Users;
import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.UIHelper;

public class UserInfoActivity extends Activity
{
	private ImageView mImgBack;
	private LinearLayout mLayoutTel;
	private TextView mTextTel;
	private SharedPreferences pref;
	/**
	 * Starts as a fresh Users so the tel click listener has an object to read before the first
	 * background read delivers the stored one.
	 */
	private Users users = new Users();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
		getUserInfo();
	}

	protected void onResume()
	{
		// At first launch onCreate and onResume both run, so the record is read twice; each later
		// resume reads it once.
		getUserInfo();
		super.onResume();
	}

	private void initView()
	{
		pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
		mLayoutTel = (LinearLayout) findViewById(R.id.user_info_tel_lay);
		mTextTel = (TextView) findViewById(R.id.user_info_tel_text);
		mImgBack = (ImageView) findViewById(R.id.user_info_back);
		mImgBack.setOnClickListener(UIHelper.finish(this));
		mLayoutTel.setOnClickListener(changeTelListener);
	}

	private View.OnClickListener changeTelListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(UserInfoActivity.this, ChangeInfoActivity.class);
			intent.putExtra("telorcard", 1);
			intent.putExtra("tel", users.getTel());
			intent.putExtra("card", users.getIdCard());
			startActivity(intent);
		}
	};

	private void getUserInfo()
	{
		// Created on the thread that calls getUserInfo, the main thread here, so handleMessage
		// runs there and may touch the views.
		Handler handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					users = (Users) msg.obj;
					mTextTel.setText(users.getTel() + "(更换)");
				} else if (msg.what == -1)
				{
					Toast.makeText(UserInfoActivity.this, "获取用户信息失败", Toast.LENGTH_LONG).show();
					// Hiding the row removes the only way to open the change screen when no record
					// could be read.
					mLayoutTel.setVisibility(View.GONE);
				}
			}
		};
		readUserInfo(handler);
	}

	private void readUserInfo(final Handler handler)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				Users users = (Users) ac.readObject("userinfo");
				if (users != null)
				{
					msg.what = 1;
					msg.obj = users;
				} else
				{
					msg.what = -1;
					msg.obj = users;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
}

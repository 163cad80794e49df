/*
 * Explanation screen for roadside help. The back button finishes it. Submit opens CarHelpActivity
 * only when AppContext reports a network connection; otherwise it shows a long toast and the user
 * stays on this screen.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.tool.AppContext;
import com.mirivio.park_car.tool.UIHelper;

/**
 * 拖车救援 说明页
 */
public class CarHelpExplainActivity extends Activity {

	private ImageView mImgBack;
	private TextView mTextViewSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_help_explain);

		initView();
	}

	private void initView() {
		mImgBack = (ImageView) findViewById(R.id.car_help_explain_back);
		mTextViewSubmit = (TextView) findViewById(R.id.car_help_explain_submit);
		mImgBack.setOnClickListener(UIHelper.finish(this));

		mTextViewSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AppContext ac = (AppContext) getApplication();
				// The connection is checked before leaving, so when offline the user stays here
				// with a toast instead of reaching the next screen.
				if (!ac.isNetworkConnected()) {
					Toast.makeText(
							CarHelpExplainActivity.this,
							getString(R.string.network_not_connected),
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(CarHelpExplainActivity.this,
							CarHelpActivity.class);
					startActivity(intent);
				}
			}
		});
	}
}

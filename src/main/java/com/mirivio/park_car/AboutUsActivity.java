/*
 * Shows a static about page whose back button closes the activity through UIHelper's finish
 * listener.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.os.Bundle;

import com.mirivio.park_car.tool.UIHelper;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		findViewById(R.id.about_us_back).setOnClickListener(UIHelper.finish(this));
	}
}

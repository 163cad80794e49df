/*
 * Settings screen where two switches set or delete push tags and keep their state in the
 * park_car_set preferences. The exit button clears both tags, resets the stored flags and deletes
 * the saved user file.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;

/**
 * 设置：路况信息和违章信息推送的开关，退出登录
 */
public class SetCenterActivity extends Activity {

	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setcenter);
		pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
		// Each tag name doubles as the preference key, so a switch's stored state and its push tag
		// share one name.
		initSwitch((CompoundButton) findViewById(R.id.sw_roadContent), "roadContentTag");
		initSwitch((CompoundButton) findViewById(R.id.sw_car_rule_msg), "carRuleTag");
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XGPushManager.deleteTag(getApplicationContext(), "roadContentTag");
				XGPushManager.deleteTag(getApplicationContext(), "carRuleTag");
				// commit writes the flags synchronously before the screen closes.
				pref.edit().putBoolean("isRegistered", false).putBoolean("roadContentTag", false)
						.putBoolean("carRuleTag", false).commit();
				deleteFile("userinfo");
				Toast.makeText(SetCenterActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * 开关打开时设置推送标签 tag，关闭时删除
	 */
	private void initSwitch(CompoundButton sw, final String tag) {
		// The checked state is restored before the listener is attached, so restoring it neither
		// sets nor deletes a tag.
		sw.setChecked(pref.getBoolean(tag, false));
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					XGPushManager.setTag(getApplicationContext(), tag);
				} else {
					XGPushManager.deleteTag(getApplicationContext(), tag);
				}
				pref.edit().putBoolean(tag, isChecked).commit();
			}
		});
	}
}

/*
 * Shows one roadside-help entry's name, address and phone, all taken from Intent extras, and lets
 * the user open the dialer with that number. initView reads the extras, fills the text views and
 * wires up the back and phone buttons.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivio.park_car.tool.StringUtils;
import com.mirivio.park_car.tool.UIHelper;

/**
 * 拖车救援 详细页
 */
public class CarHelpDetailActivity extends Activity {

	private TextView mTextViewName, mTextViewAddress, mTextViewTel;
	private ImageView mImgBack, mImgTel;
	private String name, address, tel;
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_help_detail);

		initView();
	}

	private void initView() {

		name = getIntent().getStringExtra("name");
		// The key is spelled "addess" to match what CarHelpListActivity puts; renaming it on only
		// one side leaves the address blank.
		address = getIntent().getStringExtra("addess");
		tel = getIntent().getStringExtra("phone");

		mImgBack = (ImageView) findViewById(R.id.car_help_detail_back);
		mTextViewName = (TextView) findViewById(R.id.car_help_detail_name);
		mTextViewAddress = (TextView) findViewById(R.id.car_help_detail_address);
		mTextViewTel = (TextView) findViewById(R.id.car_help_detail_tel_text);
		mImgTel = (ImageView) findViewById(R.id.car_help_detail_tel_img);

		mImgBack.setOnClickListener(UIHelper.finish(this));
		mImgTel.setOnClickListener(callClickListener);

		mTextViewName.setText(name);
		mTextViewAddress.setText(address);
		mTextViewTel.setText(tel);

	}

	private View.OnClickListener callClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// An empty number is stopped here, so the dialer is never opened with a bare "tel:"
			// URI.
			if (StringUtils.isEmpty(tel)) {
				Toast.makeText(CarHelpDetailActivity.this, "电话号码为空",
						Toast.LENGTH_SHORT).show();
			} else {
				uri = Uri.parse("tel:" + tel);
				Intent call = new Intent();
				// ACTION_DIAL only fills in the dialer, and the user still presses call, so no
				// call permission is needed.
				call.setAction(Intent.ACTION_DIAL);
				call.setData(uri);
				startActivity(call);
			}
		}
	};
}

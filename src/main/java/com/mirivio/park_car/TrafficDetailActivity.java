/*
 * Shows one traffic entry: the "date" and "content" strings from the starting intent fill two text
 * views, and the back image closes the screen through UIHelper.finish.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivio.park_car.tool.UIHelper;

public class TrafficDetailActivity extends Activity{

	private ImageView mBack;
	private TextView mDate ;
	private TextView mContent ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_detail);
		initView();
	}
	
	private void initView(){
		// The list screen sets both extras from the tapped row; if one is absent, its view is
		// given null.
		String date = getIntent().getStringExtra("date");
		String content = getIntent().getStringExtra("content");
		mBack = (ImageView) findViewById(R.id.traffic_detail_back);
		mDate = (TextView) findViewById(R.id.traffic_detail_date);
		mContent = (TextView) findViewById(R.id.traffic_detail_content);
		mBack.setOnClickListener(UIHelper.finish(this));
		mDate.setText(date);
		mContent.setText(content);
	}
}

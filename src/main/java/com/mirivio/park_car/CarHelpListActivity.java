/*
 * Lists the parks held in Cache.PARKS through a SimpleAdapter. Tapping a row stores that park in
 * Cache.SELECTED_PARK and opens CarHelpDetailActivity with its fields as extras. onCreate runs
 * initParams before initWidgets and setEventListeners, because both of those use moListParks,
 * which initParams looks up.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mirivio.park_car.lib.Cache;
import com.mirivio.park_car.tool.UIHelper;

import java.util.Map;

/**
 * 拖车救援 列表
 */
public class CarHelpListActivity extends Activity {

	private ImageView moImgIco, moImgBack;
	private ListView moListParks;
	/**
	 * Static handle to the most recent instance, set in onCreate and cleared in onDestroy.
	 */
	public static CarHelpListActivity parkListActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_help_list);

		initParams();
		initWidgets();
		setEventListeners();

		parkListActivity = this;
	}

	private void initParams() {
		moImgBack = (ImageView) findViewById(R.id.car_help_list_back);
		moImgBack.setOnClickListener(UIHelper.finish(this));
		moListParks = (ListView) findViewById(R.id.car_help_list_list);
	}

	private void initWidgets() {
		// 列表
		SimpleAdapter loListAdapter = new SimpleAdapter(this, Cache.PARKS,
				R.layout.item_park_list, new String[] { "name", "addess",
						"dist" }, new int[] { R.id.item_park_list_park_name,
						R.id.item_park_list_address,
						R.id.item_park_list_distance });
		moListParks.setAdapter(loListAdapter);
	}

	private void setEventListeners() {
		// 点击列表项
		moListParks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// The list has no header rows and the adapter is built on this same list, so the
				// row position indexes Cache.PARKS directly.
				Map<String, String> moPark = Cache.PARKS.get(index);
				Cache.SELECTED_PARK = moPark;

				gotoParkInfoActivity(moPark);
			}

		});
	}

	// 跳转到详细页
	private void gotoParkInfoActivity(Map<String, String> poPark) {
		Intent loIntent = new Intent();
		loIntent.setClass(this, CarHelpDetailActivity.class);
		loIntent.putExtra("name", poPark.get("name"));
		// The map's "tel" value travels as "phone", the key CarHelpDetailActivity reads.
		loIntent.putExtra("phone", poPark.get("tel"));
		loIntent.putExtra("addess", poPark.get("addess"));
		loIntent.putExtra("checkid", poPark.get("checkid"));
		loIntent.putExtra("lat", poPark.get("lat"));
		loIntent.putExtra("lng", poPark.get("lng"));
		startActivity(loIntent);
	}

	@Override
	protected void onDestroy() {
		// The handle is cleared only while it still points to this instance, so an older instance
		// being destroyed does not wipe out a newer one.
		if (parkListActivity == this) {
			parkListActivity = null;
		}
		super.onDestroy();
	}
}

/*
 * Lists nearby car parks from the shared Cache.PARKS list. A tap stores the chosen park in
 * Cache.SELECTED_PARK and opens ParkInfoActivity with the park's fields copied into string extras.
 * The activity keeps a static reference to itself from onCreate until onDestroy, so the detail
 * screen can finish it when navigation starts.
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
 * 附近停车场列表界面
 */
public class ParkListActivity extends Activity {
	
	/**
	 * Set in onCreate so ParkInfoActivity can finish this list when navigation starts; cleared
	 * in onDestroy.
	 */
	public static ParkListActivity parkListActivity = null;
	/**
	 * 返回按钮
	 */
	private ImageView moImgBack;
	private ImageView moImgIco;

	/**
	 * 停车场列表
	 */
	private ListView moListParks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_list);
		initParams();
		initWidgets();
		setEventListeners();
		// Assigned only after the views and listeners are set up.
		parkListActivity = this;
	}
	
	/**
	 * 初始化各参数
	 */
	private void initParams() {
		moImgBack = (ImageView) findViewById(R.id.pack_list_back);
		moImgBack.setOnClickListener(UIHelper.finish(this)); // 返回按钮点击事件
		// initWidgets fills this list through a SimpleAdapter backed by Cache.PARKS, which maps
		// "short-name", "address", "distance" and "port_num" onto the row's text views.
		moListParks = (ListView) findViewById(R.id.park_list_list);
	}
	
	/**
	 * 初始化组件
	 */
	private void initWidgets() {		
		// 设置列表项对应到item_park_list的项目
		SimpleAdapter loListAdapter = new SimpleAdapter(
				ParkListActivity.this,
				Cache.PARKS,
				R.layout.item_park_list,
				new String[] { 					
					"short-name", "address", "distance", "port_num" },
				new int[] {						
						R.id.item_park_list_park_name,
						R.id.item_park_list_address,
						R.id.item_park_list_distance,
						R.id.item_park_list_park_num });
		// 设置附近停车场列表的数据源
		moListParks.setAdapter(loListAdapter);
	}
	
	/**
	 * 设置事件处理
	 */
	private void setEventListeners() {
		// 设置停车场列表项事件监听
		moListParks.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> poParent,
					View poView, int piPosition, long plId) {
				// The position indexes Cache.PARKS directly, which matches the adapter's row order
				// because the adapter is backed by that same list.
				Map<String, String> loPark = Cache.PARKS.get(piPosition);
				Cache.SELECTED_PARK = loPark;
				gotoParkInfoActivity(loPark);
			}
		});
	}

	/**
	 * 跳转到停车场详情界面
	 * 
	 * @param poPark
	 */
	private void gotoParkInfoActivity(Map<String, String> poPark) {
		Intent loIntent = new Intent();
		loIntent.setClass(this, ParkInfoActivity.class);
		// Map keys are renamed for the detail screen: "fee-type" becomes "fee_type", "name"
		// becomes "park_name" and "telephone" becomes "phone". A key missing from the map is sent
		// as a null extra.
		loIntent.putExtra("park_id", poPark.get("id")); // 停车场ID
		loIntent.putExtra("fee_type", poPark.get("fee-type")); // 收费标准
		loIntent.putExtra("port_num", poPark.get("port_num")); // 停车场车位数
		loIntent.putExtra("park_name", poPark.get("name")); // 停车场名称
		loIntent.putExtra("park_num", poPark.get("hold-number")); // 停车场容纳数量
		loIntent.putExtra("sponser", poPark.get("sponser")); // 停车场负责人
		loIntent.putExtra("phone", poPark.get("telephone")); // 停车场负责人电话
		loIntent.putExtra("tel", poPark.get("tel"));	//停车场电话
		loIntent.putExtra("distance", poPark.get("distance")); // 停车场距离
		loIntent.putExtra("lat", poPark.get("lat"));//停车场纬度
		loIntent.putExtra("lng", poPark.get("lng"));//停车场经度
		startActivity(loIntent);
	}

	@Override
	protected void onDestroy() {
		// Only clears the reference when it still points to this instance, so an older instance
		// destroyed late cannot clear a newer one's reference.
		if (parkListActivity == this) {
			parkListActivity = null;
		}
		super.onDestroy();
	}
}

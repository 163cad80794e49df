/*
 * Lists parks held in Cache.PARKS through an OriginaAdapter. A tap on an item records the park as
 * Cache.SELECTED_PARK, then either shows a toast when its "status" is "0" or opens
 * OriginaInfoActivity with the park's fields as Intent extras. The static parkListActivity points
 * at the live instance from onCreate until that same instance is destroyed.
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
import android.widget.Toast;

import com.mirivio.park_car.adapter.OriginaAdapter;
import com.mirivio.park_car.lib.Cache;
import com.mirivio.park_car.tool.UIHelper;

import java.util.Map;

/**
 * 停车场列表业务
 */
public class OriginaListActivity extends Activity {

	/*
	 * 当前列表页面实例
	 */
	public static OriginaListActivity parkListActivity = null;
	private ListView moListParks;
	private ImageView moImgBack;
	private ImageView moImgIco;
	private OriginaAdapter originaAdapter;
	
	/*
	 * 初始化控件和显示
	 */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origina_list);
        
        initParams();
        setEventListeners();
        parkListActivity = this;
       
    }

    /**
     * 获取view控件
     */
    private void initParams(){
    	moImgBack = (ImageView) findViewById(R.id.origina_list_back);
    	moImgBack.setOnClickListener(UIHelper.finish(this));
    	moListParks = (ListView) findViewById(R.id.origina_list_list);
		// The adapter and the click handler both read Cache.PARKS, so a list position is also the
		// index of the map that was tapped.
		originaAdapter = new OriginaAdapter(OriginaListActivity.this,Cache.PARKS,R.layout.item_park_list);
		moListParks.setAdapter(originaAdapter);
    }
    
    /**
     * 初始化参数
     */
    private void initWidgets()
    {
    	// Binds each park map's "name", "addess" and "dist" values, as strings, to the three text
    	// views of the item layout, in that order.
    	SimpleAdapter loListAdapter = new SimpleAdapter(
    			this, 																									// 上下文
    			Cache.PARKS,																							// 绑定的数据源
    			R.layout.item_park_list,																				// 显示界面
    			new String[] { "name", "addess", "dist" },					// 数据项名称
    			new int[] { R.id.item_park_list_park_name, R.id.item_park_list_address, R.id.item_park_list_distance } // 对应显示的控件
    			);
    	moListParks.setAdapter( loListAdapter );
    }
    
    /**
     * 列表项事件监听
     * 状态为0则提示不提供预约，否则进入详情
     */
    private void setEventListeners()
    {
    	moListParks.setOnItemClickListener( new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The index comes straight from the list, so Cache.PARKS must not change between
				// showing the list and the tap.
				Map<String, String> moPark = Cache.PARKS.get( index );
				// Set before the status check, so a park with status "0" still becomes the
				// selected park.
				Cache.SELECTED_PARK = moPark;
				// Only the exact string "0" blocks the jump; every other status value opens the
				// details.
				if(Cache.PARKS.get(index).get("status").equals("0")){
					Toast.makeText(OriginaListActivity.this, "该检测站暂不提供预约服务", Toast.LENGTH_SHORT).show();
				}else{
				gotoParkInfoActivity(moPark);
				}
			}
    		
    	});
    }
    
    /**
     * 页面跳转，跳向停车场详情页面
     *
     * @param poPark the po park
     */
    private void gotoParkInfoActivity(Map<String, String> poPark) 
	{
		Intent loIntent = new Intent();
		loIntent.setClass( this, OriginaInfoActivity.class );	// 设置即将跳转的页面
		// The extra keys match the map keys except "tel", which is passed as "phone"; all values
		// stay strings, including lat and lng.
		loIntent.putExtra("name", poPark.get("name"));
		loIntent.putExtra("phone", poPark.get("tel"));
		loIntent.putExtra("addess", poPark.get("addess"));
		loIntent.putExtra("checkid", poPark.get("checkid"));
		loIntent.putExtra("lat", poPark.get("lat"));
		loIntent.putExtra("lng", poPark.get("lng"));
		startActivity(loIntent);						// 跳转
	}

	@Override
	protected void onDestroy() {
		// Cleared only if the static field still points to this instance, so a newer list screen
		// keeps its reference.
		if (parkListActivity == this) {
			parkListActivity = null;
		}
		super.onDestroy();
	}
}

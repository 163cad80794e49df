/*
 * Booking screen: the back image closes it through a UIHelper listener, and the submit text opens
 * OriginaHome only when AppContext reports a network connection, otherwise it shows a long toast
 * and stays on this screen.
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
 * 预约页面
 */
public class OriginaCarActivity extends Activity {

	/*
	 * 定义部件
	 */
    private ImageView mImgBack; // 返回按钮
	private TextView mTextSubmit; // 提交按钮

    
    // 页面初始化
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_car);
        initView();
    }
    /**
     * Must run after setContentView in onCreate, because findViewById searches the layout inflated
     * there.
     */
    private void initView() {
    	
    	mImgBack = (ImageView) findViewById(R.id.order_car_back);
    	mTextSubmit =(TextView) findViewById(R.id.order_car_submit);
    	mImgBack.setOnClickListener(UIHelper.finish(this));
    	//事件监听
    	mTextSubmit.setOnClickListener(submitClickListener);
    }
    /**
     * 点击事件监听
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// The cast relies on the application class being AppContext; the connection is
				// checked on each click, not once at start.
				AppContext aContext = (AppContext) getApplication();
			if(!aContext.isNetworkConnected()){
				Toast.makeText(OriginaCarActivity.this,getString(R.string.network_not_connected),Toast.LENGTH_LONG).show();
			}else{				
			Intent intent = new Intent(OriginaCarActivity.this,OriginaHome.class);
			startActivity(intent);
			}
			
		}
	};
}

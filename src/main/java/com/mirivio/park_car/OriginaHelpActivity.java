/*
 * Help screen that shows its layout and wires the back image to a UIHelper listener built for this
 * activity.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.mirivio.park_car.tool.UIHelper;

/**
 * 帮助界面
 */
public class OriginaHelpActivity extends Activity {

	/*
	 * 定义图像按钮
	 */
    private ImageView mImgBack; 

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_origina_help);
        //返回按钮
    	mImgBack = (ImageView) findViewById(R.id.order_origina_help_back);
    	// Wired after setContentView so the view lookup finds the inflated image.
    	mImgBack.setOnClickListener(UIHelper.finish(this));
    }
}

/*
 * Navigation screen that declares start and end names and coordinates as fields; onCreate only
 * calls the superclass and sets no layout.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.os.Bundle;

/**
 * 导航界面
 */
public class NaviActivity extends Activity {

	//定义起止经纬度和地址

	private String startName;
	private String endName;
	private double startLat;
	private double endLat;
	private double startLon;
	private double endLon;
	

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
}

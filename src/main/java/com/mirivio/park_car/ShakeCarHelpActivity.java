/*
 * Detects a shake with the accelerometer for the car-help screen. When the absolute value of any
 * one axis reading is above 12, it vibrates for 200 ms, sets Cache.SHAKE_CARHELP to true and
 * finishes. Sensor registration follows the lifecycle: added in onCreate and onRestart, dropped in
 * onStop.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.mirivio.park_car.lib.Cache;

public class ShakeCarHelpActivity extends Activity implements SensorEventListener {	

	private SensorManager moSensorMgr;
	private float mfMinShakeValue;
	private Vibrator moVibrator;
	
	private int miVibrateMilSecs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake_carhelp);
		
		initParams();
		
		initWidgets();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop unregistered the listener; register it again when the screen shows once more.
		initWidgets();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (moSensorMgr != null) {
			moSensorMgr.unregisterListener(this);
		}
	}
	
	/**
	 * 数据初始化
	 */
	private void initParams() {
		moSensorMgr = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		
		moVibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		
		// Per-axis threshold. A phone lying flat reads about 9.8 on z, which is below it, so only
		// movement triggers.
		mfMinShakeValue = 12;
		
		// Vibration duration in milliseconds.
		miVibrateMilSecs = 200;
	}
	
	/**
	 * 控件初始化
	 */
	private void initWidgets() {
		// 注册事件
		moSensorMgr.registerListener(
			this, 
			moSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		
		// Each axis is checked on its own. An x reading of -12.5 triggers through Math.abs, while
		// 10 on every axis does not.
		if (Math.abs(x) > mfMinShakeValue 
				|| Math.abs(y) > mfMinShakeValue 
				|| Math.abs(z) > mfMinShakeValue) {
			moVibrator.vibrate(miVibrateMilSecs);
			
			//把检测到摇晃变量重置为true
			Cache.SHAKE_CARHELP = true;
			//结束该活动
			
			ShakeCarHelpActivity.this.finish();
		}
		
		
		
	}
	
}

/*
 * Waits for the phone to be shaken, using the accelerometer. When any single axis reading exceeds
 * 12 in magnitude, it vibrates for 200 ms, sets Cache.SHAKE to true and closes. The listener is
 * registered in onCreate and again in onRestart, and removed in onStop.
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

public class ShakeActivity extends Activity implements SensorEventListener {	

	private SensorManager moSensorMgr;
	private float mfMinShakeValue;
	private Vibrator moVibrator;
	
	private int miVibrateMilSecs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		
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
		
		// The threshold is compared against each axis's absolute value. Resting gravity of about
		// 9.8 on one axis stays below it, so the phone has to be moved.
		mfMinShakeValue = 12;
		
		// Vibration length in milliseconds, passed to vibrate.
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
		
		// The axes are tested separately, not as a combined magnitude. Readings of 8, 8, 8
		// (magnitude about 13.9) do not trigger, while a z reading of 13 does.
		if (Math.abs(x) > mfMinShakeValue 
				|| Math.abs(y) > mfMinShakeValue 
				|| Math.abs(z) > mfMinShakeValue) {
			moVibrator.vibrate(miVibrateMilSecs);
			
			//把检测到摇晃变量重置为true
			Cache.SHAKE = true;
			
			// finish leads to onStop, which unregisters this listener, so later readings are not
			// handled.
			ShakeActivity.this.finish();
		}
		
	}
	
}

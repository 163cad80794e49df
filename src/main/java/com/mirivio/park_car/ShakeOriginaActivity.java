/*
 * Listens to the accelerometer and, once any axis passes a fixed acceleration, vibrates briefly,
 * sets the static flag Cache.SHAKE_ORIGINA to true and closes the screen. onCreate reads the
 * services and values, then registers the listener. onStop unregisters it and onRestart registers
 * it again, so readings arrive only while the activity is started.
 */
package com.mirivio.park_car;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.mirivio.park_car.lib.Cache;

public class ShakeOriginaActivity extends Activity implements SensorEventListener {
	//当前的加速度传感器管理器对象
	private SensorManager moSensorMgr ;
	//当前手机振动器的对象
	private Vibrator moVibrator ;
	//在哪个的加速度下才认为摇动了手机
	private float mfMinShakeValue ;
	//当摇动了手机之后，手机振动的毫秒数
	private int miVibrateMilSecs ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake_origina);
		// initParams has to run first, because initWidgets calls moSensorMgr, which stays null
		// until initParams sets it.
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

	private void initParams() {
		// 从系统取得加速度传感器的管理器对象
		moSensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 从系统取得手机振动器的管理器对象
		moVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// 设置摇动的阀值
		mfMinShakeValue = 12.0f;
		// 设置手机振动的毫秒数
		miVibrateMilSecs = 200;
	}

	private void initWidgets() {
		// 为加速度传感器注册侦听器
		moSensorMgr.registerListener(this, moSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Readings are in m/s² and include gravity, so a phone lying still shows about 9.8 on one
	 * axis, under the 12.0 threshold; a reading such as x = 13.5 is over it and counts as a shake.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 取得在X、Y、Z三个方向上面的加速度
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 如果任意一个方向上面的加速度超过mfMinShakeValue我们认为手机摇动了
		if (Math.abs(x) > mfMinShakeValue || Math.abs(y) > mfMinShakeValue
				|| Math.abs(z) > mfMinShakeValue) {
			// 手机震动
			moVibrator.vibrate(miVibrateMilSecs);
			//设置值是true，表示摇过了，以便我们在另一个页面中接收这个值，进行下一步操作！
			Cache.SHAKE_ORIGINA = true;
			finish();		
		}
	}
}

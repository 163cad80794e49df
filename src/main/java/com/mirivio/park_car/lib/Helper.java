/*
 * Converts a dp value to whole pixels using the screen density.
 */
package com.mirivio.park_car.lib;

import android.content.Context;

/**
 * 界面辅助方法
 */
public class Helper {
	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}

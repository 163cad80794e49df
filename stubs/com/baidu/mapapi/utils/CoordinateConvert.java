// Stand-in for the Baidu map SDK: converts GCJ-02 points to Baidu BD-09 with the published formula.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static GeoPoint fromGcjToBaidu(GeoPoint poGcj) {
		double x = poGcj.getLongitudeE6() / 1e6;
		double y = poGcj.getLatitudeE6() / 1e6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new GeoPoint((int) Math.round((z * Math.sin(theta) + 0.006) * 1e6),
				(int) Math.round((z * Math.cos(theta) + 0.0065) * 1e6));
	}
}

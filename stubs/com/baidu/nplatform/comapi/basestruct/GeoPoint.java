// Stand-in for the Baidu navi SDK: a point in degrees x 1e5 (the caller divides by 100000).
package com.baidu.nplatform.comapi.basestruct;

public class GeoPoint {
	private int miLongitudeE5;
	private int miLatitudeE5;

	public GeoPoint(int longitudeE5, int latitudeE5) {
		miLongitudeE5 = longitudeE5;
		miLatitudeE5 = latitudeE5;
	}

	public int getLatitudeE6() {
		return miLatitudeE5;
	}

	public int getLongitudeE6() {
		return miLongitudeE5;
	}
}

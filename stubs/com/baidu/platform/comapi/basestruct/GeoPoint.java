// Stand-in for the Baidu map SDK: a map point in integer micro-degrees, latitude first.
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private int miLatitudeE6;
	private int miLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		miLatitudeE6 = latitudeE6;
		miLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return miLatitudeE6;
	}

	public int getLongitudeE6() {
		return miLongitudeE6;
	}
}

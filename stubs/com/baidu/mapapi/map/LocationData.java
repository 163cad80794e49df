// Stand-in for the Baidu map SDK: the position shown by MyLocationOverlay (degrees, heading in degrees).
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float direction;
}

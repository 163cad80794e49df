// Stand-in for the Baidu location SDK: told when a fix lies within a radius of a set point.
package com.baidu.location;

public abstract class BDNotifyListener {
	double mdLatitude;
	double mdLongitude;
	float mfRadius;
	boolean mbSet;

	/** Sets the point (bd09ll degrees) and radius in metres to watch. */
	public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
		mdLatitude = latitude;
		mdLongitude = longitude;
		mfRadius = radius;
		mbSet = true;
	}

	public void onNotify(BDLocation location, float distance) {
	}
}

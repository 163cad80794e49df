// Stand-in for the Baidu location SDK: one position fix (bd09ll degrees, address, heading).
package com.baidu.location;

public class BDLocation {
	private double mdLatitude;
	private double mdLongitude;
	private String msAddress;
	private float mfDirection;

	public BDLocation(double latitude, double longitude, String address, float direction) {
		mdLatitude = latitude;
		mdLongitude = longitude;
		msAddress = address;
		mfDirection = direction;
	}

	public double getLatitude() {
		return mdLatitude;
	}

	public double getLongitude() {
		return mdLongitude;
	}

	public String getAddrStr() {
		return msAddress;
	}

	public float getDirection() {
		return mfDirection;
	}
}

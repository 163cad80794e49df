// Stand-in for the Baidu location SDK: the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int miScanSpan;
	boolean mbNeedAddress;

	/** The stand-in has one mode. */
	public void setLocationMode(LocationMode mode) {
	}

	/** The setting stands for every source, GPS included. */
	public void setOpenGps(boolean open) {
	}

	/** The setting is read as bd09ll, the only type the callers ask for. */
	public void setCoorType(String coorType) {
	}

	/** Interval between fixes in ms; 0 means one fix per request. */
	public void setScanSpan(int span) {
		miScanSpan = span;
	}

	public void setIsNeedAddress(boolean need) {
		mbNeedAddress = need;
	}

	/** The stand-in has no compass; the heading is 0. */
	public void setNeedDeviceDirect(boolean need) {
	}
}

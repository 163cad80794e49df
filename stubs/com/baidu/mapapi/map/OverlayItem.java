// Stand-in for the Baidu map SDK: one marker of an ItemizedOverlay.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private final GeoPoint moPoint;
	final String msTitle;
	Drawable moMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		moPoint = point;
		msTitle = title;
	}

	/** The item's own marker; null falls back to the overlay's marker. */
	public void setMarker(Drawable marker) {
		moMarker = marker;
	}

	public GeoPoint getPoint() {
		return moPoint;
	}
}

// Stand-in for the Baidu map SDK: converts between map points and view pixels at the map's centre
// and zoom (local Mercator: 156543.03 * cos(lat) / 2^zoom metres per pixel, the view centre at the map centre).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	private static final double METRES_PER_DEGREE = 111319.49;
	private final MapView moView;

	Projection(MapView view) {
		moView = view;
	}

	private double metresPerPixel() {
		return 156543.03 * Math.cos(Math.toRadians(moView.miCenterLatE6 / 1e6)) / Math.pow(2, moView.mfZoom);
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double ldScale = METRES_PER_DEGREE / metresPerPixel() / 1e6;
		double ldCos = Math.cos(Math.toRadians(moView.miCenterLatE6 / 1e6));
		out.x = (int) Math.round(moView.getWidth() / 2.0 + (point.getLongitudeE6() - moView.miCenterLngE6) * ldScale * ldCos);
		out.y = (int) Math.round(moView.getHeight() / 2.0 - (point.getLatitudeE6() - moView.miCenterLatE6) * ldScale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double ldScale = METRES_PER_DEGREE / metresPerPixel() / 1e6;
		double ldCos = Math.cos(Math.toRadians(moView.miCenterLatE6 / 1e6));
		int liLng = (int) Math.round(moView.miCenterLngE6 + (x - moView.getWidth() / 2.0) / (ldScale * ldCos));
		int liLat = (int) Math.round(moView.miCenterLatE6 - (y - moView.getHeight() / 2.0) / ldScale);
		return new GeoPoint(liLat, liLng);
	}
}

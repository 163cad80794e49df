// Stand-in for the Baidu map SDK: draws the device position as a blue dot, with a heading line when the compass is on.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private LocationData moData;
	private boolean mbCompass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		moData = data;
	}

	public boolean enableCompass() {
		mbCompass = true;
		return true;
	}

	/**
	 * This stub draws a fixed blue dot and takes no accuracy from the data, unlike the Baidu SDK,
	 * which also draws an accuracy circle.
	 */
	@Override
	void draw(Canvas canvas, MapView view) {
		if (moData == null || (moData.latitude == 0 && moData.longitude == 0)) {
			return;
		}
		Point loP = view.getProjection().toPixels(
				new GeoPoint((int) (moData.latitude * 1e6), (int) (moData.longitude * 1e6)), null);
		float lfR = 8 * view.getResources().getDisplayMetrics().density;
		Paint loPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		loPaint.setColor(Color.BLUE);
		loPaint.setStrokeWidth(lfR / 3);
		canvas.drawCircle(loP.x, loP.y, lfR, loPaint);
		if (mbCompass) {
			double ldRad = Math.toRadians(moData.direction);
			canvas.drawLine(loP.x, loP.y, (float) (loP.x + 2 * lfR * Math.sin(ldRad)),
					(float) (loP.y - 2 * lfR * Math.cos(ldRad)), loPaint);
		}
	}
}

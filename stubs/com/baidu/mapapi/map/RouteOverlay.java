// Stand-in for the Baidu map SDK: draws a route as a polyline.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class RouteOverlay extends Overlay {
	private MKRoute moRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		moRoute = route;
	}

	/**
	 * This stub draws only the line through the route points, unlike the Baidu SDK, which also
	 * marks the route's start and end.
	 */
	@Override
	void draw(Canvas canvas, MapView view) {
		if (moRoute == null) {
			return;
		}
		Paint loPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		loPaint.setColor(Color.rgb(0x30, 0x60, 0xE0));
		loPaint.setStrokeWidth(5 * view.getResources().getDisplayMetrics().density);
		List<GeoPoint> loPoints = moRoute.getPoints();
		for (int i = 1; i < loPoints.size(); i++) {
			Point a = view.getProjection().toPixels(loPoints.get(i - 1), null);
			Point b = view.getProjection().toPixels(loPoints.get(i), null);
			canvas.drawLine(a.x, a.y, b.x, b.y, loPaint);
		}
	}
}

// Stand-in for the Baidu map SDK: moves and zooms a MapView (levels 3 to 19); safe from any thread.
package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView moView;

	MapController(MapView view) {
		moView = view;
	}

	public int setZoom(float level) {
		moView.mfZoom = Math.max(3, Math.min(19, level));
		moView.refresh();
		return (int) moView.mfZoom;
	}

	public boolean zoomIn() {
		float lfOld = moView.mfZoom;
		return setZoom(lfOld + 1) != (int) lfOld;
	}

	public boolean zoomOut() {
		float lfOld = moView.mfZoom;
		return setZoom(lfOld - 1) != (int) lfOld;
	}

	/** Turns the taps on markers and on the map on or off. */
	public void enableClick(boolean enable) {
		moView.mbClickEnabled = enable;
	}

	public void setCenter(GeoPoint point) {
		moView.miCenterLatE6 = point.getLatitudeE6();
		moView.miCenterLngE6 = point.getLongitudeE6();
		moView.refresh();
	}

	/** Moves at once (no animation). */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Moves at once, then sends the message, if any, as the end of the move. */
	public void animateTo(GeoPoint point, Message message) {
		setCenter(point);
		if (message != null) {
			message.sendToTarget();
		}
	}
}

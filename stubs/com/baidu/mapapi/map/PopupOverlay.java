// Stand-in for the Baidu map SDK: a small text bubble shown above a point of a MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	private final MapView moView;
	private String msText;
	private GeoPoint moPoint;
	private int miYOffset;

	public PopupOverlay(MapView mapView) {
		moView = mapView;
	}

	/** Shows the text in a bubble yOffset pixels above the point, replacing any bubble on show. */
	public void showPopup(String text, GeoPoint point, int yOffset) {
		msText = text;
		moPoint = point;
		miYOffset = yOffset;
		moView.moPopup = this;
		moView.refresh();
	}

	public void hidePop() {
		if (moView.moPopup == this) {
			moView.moPopup = null;
			moView.refresh();
		}
	}

	void draw(Canvas canvas, MapView view) {
		Point loP = view.getProjection().toPixels(moPoint, null);
		float lfDensity = view.getResources().getDisplayMetrics().density;
		Paint loPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		loPaint.setTextSize(13 * lfDensity);
		float lfPad = 6 * lfDensity;
		float lfW = loPaint.measureText(msText) + 2 * lfPad;
		float lfH = loPaint.getTextSize() + 2 * lfPad;
		float lfLeft = loP.x - lfW / 2;
		float lfBottom = loP.y - miYOffset;
		loPaint.setColor(Color.WHITE);
		canvas.drawRoundRect(lfLeft, lfBottom - lfH, lfLeft + lfW, lfBottom, lfPad, lfPad, loPaint);
		loPaint.setColor(Color.BLACK);
		canvas.drawText(msText, lfLeft + lfPad, lfBottom - lfPad - loPaint.descent(), loPaint);
	}
}

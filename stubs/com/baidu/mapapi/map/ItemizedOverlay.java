// Stand-in for the Baidu map SDK: a layer of markers; each is drawn with its bottom centre on its
// point, and a tap on one calls onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable moDefaultMarker;
	private final List<T> moItems = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		moDefaultMarker = defaultMarker;
	}

	public void addItem(T item) {
		moItems.add(item);
	}

	public T getItem(int index) {
		return moItems.get(index);
	}

	public int size() {
		return moItems.size();
	}

	/** Called when the item at index is tapped; the base class does nothing with it. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Where the item's marker lies in the view. */
	private Rect markerBounds(T item, MapView view) {
		Point loP = view.getProjection().toPixels(item.getPoint(), null);
		Drawable loMark = item.moMarker != null ? item.moMarker : moDefaultMarker;
		int liSide = (int) (24 * view.getResources().getDisplayMetrics().density);
		int w = loMark != null && loMark.getIntrinsicWidth() > 0 ? loMark.getIntrinsicWidth() : liSide;
		int h = loMark != null && loMark.getIntrinsicHeight() > 0 ? loMark.getIntrinsicHeight() : liSide;
		return new Rect(loP.x - w / 2, loP.y - h, loP.x - w / 2 + w, loP.y);
	}

	/** The index of the topmost item whose marker holds (x, y), edges and point included, or -1. */
	int hitTest(MapView view, int x, int y) {
		for (int i = moItems.size() - 1; i >= 0; i--) {
			Rect r = markerBounds(moItems.get(i), view);
			if (r.left <= x && x <= r.right && r.top <= y && y <= r.bottom) {
				return i;
			}
		}
		return -1;
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		Paint loPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		loPaint.setTextSize(12 * view.getResources().getDisplayMetrics().density);
		for (T item : moItems) {
			Rect loBounds = markerBounds(item, view);
			Drawable loMark = item.moMarker != null ? item.moMarker : moDefaultMarker;
			if (loMark != null) {
				loMark.setBounds(loBounds);
				loMark.draw(canvas);
			} else {
				loPaint.setColor(Color.RED);
				canvas.drawOval(loBounds.left, loBounds.top, loBounds.right, loBounds.bottom, loPaint);
			}
			if (item.msTitle != null) {
				loPaint.setColor(Color.BLACK);
				canvas.drawText(item.msTitle, loBounds.left, loBounds.bottom + loPaint.getTextSize(), loPaint);
			}
		}
	}
}

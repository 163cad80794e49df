// Stand-in for the Baidu map SDK: a plain map view. It keeps the overlays, draws them on a plain
// background at a simple projection of centre and zoom, passes a tap on a marker to the overlay's
// onTap(index) and any other tap to the registered MKMapTouchListener, and pans on a drag.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	volatile int miCenterLatE6;
	volatile int miCenterLngE6;
	volatile float mfZoom = 12;
	boolean mbClickEnabled = true;
	PopupOverlay moPopup; // the bubble on show, drawn above the overlays

	private final List<Overlay> moOverlays = new ArrayList<Overlay>();
	private final MapController moController = new MapController(this);
	private final Projection moProjection = new Projection(this);
	private MKMapTouchListener moTouchListener;
	private float mfDownX, mfDownY, mfLastX, mfLastY;
	private boolean mbDragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapController getController() {
		return moController;
	}

	public List<Overlay> getOverlays() {
		return moOverlays;
	}

	public Projection getProjection() {
		return moProjection;
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		moTouchListener = listener;
	}

	/** Redraws; safe from any thread. */
	public void refresh() {
		postInvalidate();
	}

	/** The stand-in has no zoom buttons of its own. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The stand-in zooms with the controller only. */
	public void setDoubleClickZooming(boolean on) {
	}

	/** The stand-in draws one plain layer. */
	public void setSatellite(boolean on) {
	}

	/** The stand-in has no traffic layer. */
	public void setTraffic(boolean on) {
	}

	/** Nothing runs in the background to pause. */
	public void onPause() {
	}

	public void onResume() {
	}

	/** Drops the overlays and the bubble it holds. */
	public void destroy() {
		moOverlays.clear();
		moPopup = null;
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("mapview_lat", miCenterLatE6);
		state.putInt("mapview_lng", miCenterLngE6);
		state.putFloat("mapview_zoom", mfZoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey("mapview_zoom")) {
			miCenterLatE6 = state.getInt("mapview_lat");
			miCenterLngE6 = state.getInt("mapview_lng");
			mfZoom = state.getFloat("mapview_zoom");
			refresh();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xE0));
		for (Overlay o : new ArrayList<Overlay>(moOverlays)) {
			o.draw(canvas, this);
		}
		if (moPopup != null) {
			moPopup.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mfDownX = mfLastX = x;
			mfDownY = mfLastY = y;
			mbDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int liSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (mbDragging || Math.abs(x - mfDownX) > liSlop || Math.abs(y - mfDownY) > liSlop) {
				mbDragging = true;
				GeoPoint loCenter = moProjection.fromPixels((int) (getWidth() / 2 - (x - mfLastX)),
						(int) (getHeight() / 2 - (y - mfLastY)));
				moController.setCenter(loCenter);
				mfLastX = x;
				mfLastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mbDragging) {
				tap((int) x, (int) y);
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * A tap on a marker goes to its overlay's onTap (the topmost marker only); a tap elsewhere, or one
	 * that onTap leaves unhandled (false), goes to the touch listener.
	 */
	private void tap(int x, int y) {
		if (!mbClickEnabled) {
			return;
		}
		List<Overlay> loOverlays = new ArrayList<Overlay>(moOverlays);
		for (int i = loOverlays.size() - 1; i >= 0; i--) {
			if (loOverlays.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<?> loItems = (ItemizedOverlay<?>) loOverlays.get(i);
				int liHit = loItems.hitTest(this, x, y);
				if (liHit >= 0) {
					if (loItems.onTap(liHit)) {
						return;
					}
					break;
				}
			}
		}
		if (moTouchListener != null) {
			moTouchListener.onMapClick(moProjection.fromPixels(x, y));
		}
	}
}

package com.mirivio.park_car.lib;

import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mirivio.park_car.R;

/**
 * The map of the park search screen. It also holds the map point selection that CarHelpMapView,
 * OriginaMapView and OriginaLineMapView take over: while selecting, a tap on the map keeps the point,
 * marks it and shows its latitude and longitude in a bubble.
 */
public class MyMapView extends MapView {
	public PopupOverlay moPopOverlay; // bubble of the selected point, null until a point is selected
	private Activity moActivity;
	private boolean mbSelectingPoint; // true while the user selects a point on the map
	private GeoPoint moSelPoint;
	private ItemizedOverlay<OverlayItem> moSelOverlay; // marker of the selected point

	public MyMapView(Context context) {
		super(context);
		init();
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		regMapTouchListner(new MKMapTouchListener() {
			public void onMapClick(GeoPoint poPoint) {
				if (mbSelectingPoint) {
					selPoint(poPoint);
				}
			}

			public void onMapDoubleClick(GeoPoint poPoint) {
			}

			public void onMapLongClick(GeoPoint poPoint) {
			}
		});
	}

	public void setActivity(Activity poActivity) {
		moActivity = poActivity;
	}

	public boolean isSelectingPoint() {
		return mbSelectingPoint;
	}

	/** Enters or leaves selection; leaving keeps the selected point. */
	public void setSelectingPoint(boolean pbSelecting) {
		mbSelectingPoint = pbSelecting;
	}

	public GeoPoint getSelPoint() {
		return moSelPoint;
	}

	/** Forgets the selected point and removes its marker. */
	public void delSelPoint() {
		moSelPoint = null;
		if (moSelOverlay != null) {
			getOverlays().remove(moSelOverlay);
			moSelOverlay = null;
			refresh();
		}
	}

	/** Keeps the tapped point, marks it and shows its coordinates. */
	private void selPoint(GeoPoint poPoint) {
		delSelPoint();
		moSelPoint = poPoint;
		Drawable loMark = moActivity.getResources().getDrawable(R.drawable.ic_sel_point);
		moSelOverlay = new ItemizedOverlay<OverlayItem>(loMark, this);
		moSelOverlay.addItem(new OverlayItem(poPoint, null, null));
		getOverlays().add(moSelOverlay);
		if (moPopOverlay == null) {
			moPopOverlay = new PopupOverlay(this);
		}
		moPopOverlay.showPopup(String.format(Locale.US, "纬度:%.6f 经度:%.6f", poPoint.getLatitudeE6() / 1e6,
				poPoint.getLongitudeE6() / 1e6), poPoint, loMark.getIntrinsicHeight());
		refresh();
	}
}

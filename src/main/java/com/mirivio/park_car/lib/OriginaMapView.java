package com.mirivio.park_car.lib;

import android.content.Context;
import android.util.AttributeSet;

/** The map of the inspection station screen; the point selection comes from MyMapView. */
public class OriginaMapView extends MyMapView {
	public OriginaMapView(Context context) {
		super(context);
	}

	public OriginaMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OriginaMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

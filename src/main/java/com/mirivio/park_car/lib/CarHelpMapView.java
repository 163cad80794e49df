package com.mirivio.park_car.lib;

import android.content.Context;
import android.util.AttributeSet;

/** The map of the roadside help screen; the point selection comes from MyMapView. */
public class CarHelpMapView extends MyMapView {
	public CarHelpMapView(Context context) {
		super(context);
	}

	public CarHelpMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarHelpMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

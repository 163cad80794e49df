package com.mirivio.park_car.lib;

import android.content.Context;
import android.util.AttributeSet;

/** The map of the inspection station route screen; the point selection comes from MyMapView. */
public class OriginaLineMapView extends MyMapView {
	public OriginaLineMapView(Context context) {
		super(context);
	}

	public OriginaLineMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OriginaLineMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

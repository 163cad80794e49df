// Stand-in for the Baidu map SDK: a marker layer with one item per POI of a search result.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

public class PoiOverlay extends ItemizedOverlay<OverlayItem> {
	public PoiOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(ArrayList<MKPoiInfo> pois) {
		for (MKPoiInfo loPoi : pois) {
			addItem(new OverlayItem(loPoi.pt, loPoi.name, null));
		}
	}
}

// Stand-in for the Baidu map SDK: the places found by a POI search.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> moPois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		moPois = pois;
	}

	public int getNumPois() {
		return moPois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return moPois;
	}
}

// Stand-in for the Baidu map SDK: the line of a route, point by point.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKRoute {
	private final List<GeoPoint> moPoints;

	MKRoute(List<GeoPoint> points) {
		moPoints = points;
	}

	public List<GeoPoint> getPoints() {
		return moPoints;
	}
}

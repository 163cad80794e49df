// Stand-in for the Baidu map SDK: one way from start to end, with its length in metres.
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final int miDistance;
	private final MKRoute moRoute;

	MKRoutePlan(int distance, MKRoute route) {
		miDistance = distance;
		moRoute = route;
	}

	public int getDistance() {
		return miDistance;
	}

	/** This stand-in's plans have one route (index 0). */
	public MKRoute getRoute(int index) {
		return moRoute;
	}
}

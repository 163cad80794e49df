// Stand-in for the Baidu map SDK: the plans a driving search found.
package com.baidu.mapapi.search;

import java.util.List;

public class MKDrivingRouteResult {
	private final MKPlanNode moStart;
	private final List<MKRoutePlan> moPlans;

	MKDrivingRouteResult(MKPlanNode start, List<MKRoutePlan> plans) {
		moStart = start;
		moPlans = plans;
	}

	public int getNumPlan() {
		return moPlans.size();
	}

	public MKRoutePlan getPlan(int index) {
		return moPlans.get(index);
	}

	public MKPlanNode getStart() {
		return moStart;
	}
}

/*
 * Holds the list of roadside help entries, each a string map; the list starts empty rather than
 * null until one is set.
 */
package com.mirivio.park_car.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 救援服务列表
 */
public class CarHelp extends Base {

	private List<Map<String, String>> carHelps = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getCarHelps() {
		return carHelps;
	}

	public void setCarHelps(List<Map<String, String>> carHelps) {
		this.carHelps = carHelps;
	}
}

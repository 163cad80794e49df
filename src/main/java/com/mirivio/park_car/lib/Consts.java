/*
 * Builds the search radius table once at class load, with meters as text keys and values that hold
 * the distance in kilometers; for example, "1500" maps to 1.5.
 */
package com.mirivio.park_car.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量
 */
public class Consts {
	/** 搜索范围，distance 单位为公里 */
	public static final Map<String, Map<String, Object>> SEARCH_DISTANCES = new HashMap<String, Map<String, Object>>();

	static {
		for (int meters : new int[] { 500, 1000, 1500, 2000 }) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("distance", meters / 1000d);
			SEARCH_DISTANCES.put(String.valueOf(meters), item);
		}
	}
}

/*
 * Holds the car types with their prices as string maps; the list starts empty, so callers can read
 * it before any set.
 */
package com.mirivio.park_car.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 检测车型及价格
 */
public class CarType extends Base {

	private List<Map<String, String>> carTypes = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getCarTypes() {
		return carTypes;
	}

	public void setCarTypes(List<Map<String, String>> carTypes) {
		this.carTypes = carTypes;
	}
}

/*
 * Holds the seller categories as a list of string maps, empty until the setter replaces it with
 * the caller's list.
 */
package com.mirivio.park_car.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商家分类
 */
public class OriginaType extends Base {

	private List<Map<String, String>> originaTypes = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getOriginaTypes() {
		return originaTypes;
	}

	public void setOriginaTypes(List<Map<String, String>> originaTypes) {
		this.originaTypes = originaTypes;
	}
}

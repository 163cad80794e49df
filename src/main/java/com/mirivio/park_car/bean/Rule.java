/*
 * Holds the violation query results as a list of string maps, starting empty, with the status code
 * from Base.
 */
package com.mirivio.park_car.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 违章查询结果
 */
public class Rule extends Base {

	private List<Map<String, String>> rules = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getRules() {
		return rules;
	}

	public void setRules(List<Map<String, String>> rules) {
		this.rules = rules;
	}
}

/*
 * Holds the violation records saved on the server as string maps; the list starts empty until it
 * is set.
 */
package com.mirivio.park_car.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务器保存的用户违章信息
 */
public class RuleServer extends Base {

	private List<Map<String, String>> rules = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getRules() {
		return rules;
	}

	public void setRules(List<Map<String, String>> rules) {
		this.rules = rules;
	}
}

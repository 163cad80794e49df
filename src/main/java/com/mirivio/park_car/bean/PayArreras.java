/*
 * Holds the unpaid parking records as string maps; the list starts empty, and setArrerasList
 * stores the given list itself.
 */
package com.mirivio.park_car.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 停车欠费记录
 */
public class PayArreras extends Base {

	private List<Map<String, String>> arrerasList = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getArrerasList() {
		return arrerasList;
	}

	public void setArrerasList(List<Map<String, String>> arrerasList) {
		this.arrerasList = arrerasList;
	}
}

/*
 * Holds the traffic information entries as a list of string maps; the list is empty until the
 * setter replaces it.
 */
package com.mirivio.park_car.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 路况信息列表
 */
public class Traffic extends Base {

	private List<Map<String, String>> informationLists = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getInformationLists() {
		return informationLists;
	}

	public void setInformationLists(List<Map<String, String>> informationLists) {
		this.informationLists = informationLists;
	}
}

/*
 * Holds the seller entries as string maps, which are read by picture keys such as bigpic and by
 * about and name.
 */
package com.mirivio.park_car.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商家列表
 */
public class Seller extends Base {

	private List<Map<String, String>> adPicList = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getAdPicList() {
		return adPicList;
	}

	public void setAdPicList(List<Map<String, String>> adPicList) {
		this.adPicList = adPicList;
	}
}

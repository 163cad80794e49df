/*
 * Holds the user's checkup booking orders as a list of string maps; the list starts empty and is
 * replaced, not copied, by the setter.
 */
package com.mirivio.park_car.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户的审车预约订单
 */
public class UserOriginaOrder extends Base {

	private List<Map<String, String>> userOriginaOrders = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getUserOriginaOrders() {
		return userOriginaOrders;
	}

	public void setUserOriginaOrders(List<Map<String, String>> userOriginaOrders) {
		this.userOriginaOrders = userOriginaOrders;
	}
}

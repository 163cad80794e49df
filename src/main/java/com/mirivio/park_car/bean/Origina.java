/*
 * Holds the list of checkup stations as string maps; it starts empty, and the setter replaces it
 * by reference.
 */
package com.mirivio.park_car.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 检测站列表
 */
public class Origina extends Base {

	private List<Map<String, String>> originas = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getOriginas() {
		return originas;
	}

	public void setOriginas(List<Map<String, String>> originas) {
		this.originas = originas;
	}
}

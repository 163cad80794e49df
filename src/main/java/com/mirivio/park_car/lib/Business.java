/*
 * Fetches the live free-space counts for parking lots with one POST of the comma-separated ids,
 * parsing the JSON array reply into one map per entry.
 */
package com.mirivio.park_car.lib;

import com.mirivio.park_car.tool.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 停车场业务接口
 */
public class Business {

	public static final String URL_PORT_NUM = "http://www.parkcar.example/api/zxxa/portnum/";

	/**
	 * 获取停车场的实时车位数，parkIds 以逗号分隔，返回的列表与 id 一一对应，每项含 "port-num"
	 */
	public static ArrayList<Map<String, String>> getParksLeftPortNum(String parkIds) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ids", parkIds);
		JSONArray array = new JSONArray(ApiClient.http_post(URL_PORT_NUM, params));
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			// A null or missing port-num still adds an empty map, so index i of the result stays
			// aligned with entry i of the reply; for example, [{port-num:5},{port-num:null}] gives
			// [{port-num=5},{}].
			if (!array.getJSONObject(i).isNull("port-num")) {
				map.put("port-num", array.getJSONObject(i).getString("port-num"));
			}
			list.add(map);
		}
		return list;
	}
}

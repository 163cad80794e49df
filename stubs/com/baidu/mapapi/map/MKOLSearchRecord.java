// Stand-in for the Baidu map SDK: a city found among the offline maps.
package com.baidu.mapapi.map;

public class MKOLSearchRecord {
	public int cityID;
}

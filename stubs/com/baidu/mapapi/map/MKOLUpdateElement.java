// Stand-in for the Baidu map SDK: the download state of one city's offline map.
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
	public String cityName;
	public int ratio; // percent downloaded, 0 to 100
}

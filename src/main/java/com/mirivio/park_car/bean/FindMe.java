/*
 * Holds one shared or queried location as longitude and latitude strings plus a phone number,
 * alongside the status code and message.
 */
package com.mirivio.park_car.bean;

/**
 * 人找人：共享或查询到的位置（百度经纬度）
 */
public class FindMe extends Base {

	private String lng;
	private String lat;
	private String tel;

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}

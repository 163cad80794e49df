/*
 * Holds a registered user's id, name, phone and ID card number. OriginaPay reads it back from the
 * stored userinfo object and uses id 0 when none is stored.
 */
package com.mirivio.park_car.bean;

/**
 * 注册用户，本地以 "userinfo" 保存
 */
public class Users extends Base {

	private int userID;
	private String userName;
	private String tel;
	private String idCard;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}

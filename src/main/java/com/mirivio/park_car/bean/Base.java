/*
 * Base class for the response beans: it holds the status code and message and passes Serializable
 * on to every subclass.
 */
package com.mirivio.park_car.bean;

import java.io.Serializable;

/**
 * 实体基类：服务器应答的状态码与消息
 */
public class Base implements Serializable {

	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}

// Stand-in for xUtils' HttpException (com.lidroid.xutils.exception): the failure a RequestCallBack receives.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

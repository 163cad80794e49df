// Stand-in for xUtils' ResponseInfo (com.lidroid.xutils.http): carries the decoded answer to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

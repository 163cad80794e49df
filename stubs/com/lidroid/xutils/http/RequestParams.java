// Stand-in for xUtils' RequestParams (com.lidroid.xutils.http): the form fields of a request, kept as afinal AjaxParams.
package com.lidroid.xutils.http;

import net.tsz.afinal.http.AjaxParams;

public class RequestParams {
	private final AjaxParams params = new AjaxParams();

	public void addBodyParameter(String name, String value) {
		params.put(name, value);
	}

	/** The stand-in's own: the fields for HttpUtils to post. */
	public AjaxParams toAjaxParams() {
		return params;
	}
}

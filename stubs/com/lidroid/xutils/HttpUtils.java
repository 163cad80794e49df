// Stand-in for xUtils' HttpUtils (com.lidroid.xutils): sends the POST through the afinal FinalHttp stand-in and passes its callbacks on.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HttpUtils {
	private final FinalHttp http = new FinalHttp();

	public HttpUtils configResponseTextCharset(String charset) {
		http.configCharset(charset);
		return this;
	}

	/** POST is the only method there is. */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		http.post(url, params == null ? new AjaxParams() : params.toAjaxParams(), new AjaxCallBack<T>() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(T t) {
				callBack.onSuccess(new ResponseInfo<T>(t));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				callBack.onFailure(new HttpException(strMsg, t), strMsg);
			}
		});
	}
}

// Stand-in for xUtils' HttpRequest (com.lidroid.xutils.http.client): only its HttpMethod enum, with the method used.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}

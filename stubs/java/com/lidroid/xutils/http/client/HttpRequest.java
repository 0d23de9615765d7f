// Stand-in for xUtils 2 (com.lidroid.xutils): written from this project's callers, not the library's source.
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods HttpUtils.send accepts.
 */
public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST here; xUtils 2 also offers GET, PUT, DELETE and other methods.
		 */
		POST
	}
}

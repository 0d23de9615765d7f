// Stand-in for xUtils 2 (com.lidroid.xutils): written from this project's callers, not the library's source.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Starts requests on okhttp; each returns at once with the HttpHandler that runs it.
 */
public class HttpUtils {

	private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

	/**
	 * Until configTimeout is called, okhttp's own default timeouts apply here, not the 15-second
	 * default of xUtils 2.
	 */
	private OkHttpClient client = BASE_CLIENT;

	/** Connect, read and write timeout in milliseconds. */
	public void configTimeout(int timeout) {
		client = BASE_CLIENT.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
				.readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
	}

	/**
	 * The callback gets the response body as text.
	 */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		RequestBody body = RequestBody.create(MediaType.parse(params.getContentType()), params.getEncodedBody());
		Request request = new Request.Builder().url(url).method(method.name(), body).build();
		return start(new HttpHandler<T>(client, request, callBack, null, false));
	}

	/**
	 * GETs url into the file target; the callback gets that File. With autoResume an existing file
	 * is continued by a range request; with autoRename the file takes the name the server gives.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		File file = new File(target);
		Request.Builder builder = new Request.Builder().url(url);
		if (autoResume && file.length() > 0) {
			builder.header("Range", "bytes=" + file.length() + "-");
		}
		return start(new HttpHandler<File>(client, builder.build(), callBack, file, autoRename));
	}

	private <T> HttpHandler<T> start(HttpHandler<T> handler) {
		handler.start();
		return handler;
	}
}

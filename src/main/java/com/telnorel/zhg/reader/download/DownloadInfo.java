/*
 * Keeps the HttpHandler of one download and asks it for its state on every call, so no state is
 * stored here.
 */
package com.telnorel.zhg.reader.download;

import com.lidroid.xutils.http.HttpHandler;

/**
 * One download of DownloadManager, seen through the handler that runs it.
 */
public class DownloadInfo {

	private final HttpHandler<?> handler;

	public DownloadInfo(HttpHandler<?> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return handler.getState();
	}
}

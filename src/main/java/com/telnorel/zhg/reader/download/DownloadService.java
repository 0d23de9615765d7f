/*
 * The first request for the DownloadManager creates it and starts this service, so the service
 * runs only once a download is possible.
 */
package com.telnorel.zhg.reader.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the app's one DownloadManager. Being a started service, it keeps the process running
 * while downloads go on in the background.
 */
public class DownloadService extends Service {

	/**
	 * Static, so it outlives any one service or activity instance. It is null until the first
	 * getDownloadManager call.
	 */
	private static DownloadManager downloadManager;

	/**
	 * The first call makes the manager and starts this service.
	 */
	public static DownloadManager getDownloadManager(Context appContext) {
		if (downloadManager == null) {
			appContext.startService(new Intent(appContext, DownloadService.class));
			downloadManager = new DownloadManager();
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered. Callers reach the manager through the static getter.
		return null;
	}
}

/*
 * Android service that runs an embedded AndServer HTTP server on port 8080, serving files from the
 * external-storage web root in Constants. onCreate builds the server once. Each onStartCommand
 * starts it, or broadcasts a running status if it is already up, so a listener that registered
 * late still learns the state. The server's listener reports start and stop through
 * ServerStatusReceiver broadcasts, and onDestroy stops the server.
 */
package com.bratevel.common.epub.localserver;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.website.StorageWebsite;

import java.io.File;

public class CoreService extends Service {

	private Server server;
	private AssetManager assets;

	private Server.Listener listener = new Server.Listener() {

		@Override
		public void onStarted() {
			ServerStatusReceiver.broadcastStarted(CoreService.this);
		}

		@Override
		public void onStopped() {
			ServerStatusReceiver.broadcastStopped(CoreService.this);
		}

		@Override
		public void onException(Exception e) {
			// Errors are ignored.
		}
	};

	@Override
	public void onCreate() {
		assets = getAssets();

		File file = new File(Constants.webRoot + "/");
		String absolutePath = file.getAbsolutePath();

		server = new AndServer.Build()
				.port(8080)
				.timeout(10000)
				.website(new StorageWebsite(absolutePath))
				.listener(listener)
				.build()
				.createServer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startServer();
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and restarts the server.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopServer();
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients control the service only by starting and stopping
		// it.
		return null;
	}

	private void startServer() {
		if (server != null) {
			if (server.isRunning()) {
				ServerStatusReceiver.broadcastRunning(this);
			} else {
				server.start();
			}
		}
	}

	private void stopServer() {
		if (server != null) {
			server.stop();
		}
	}
}

/*
 * Carries server status between CoreService and EpubReaderByWebActivity as broadcasts with a code
 * in CMD_KEY: 1 for started, 2 for already running, 3 for stopped. The static methods send these
 * broadcasts. An instance tied to one activity registers for the action and forwards each code to
 * that activity. It treats running like started, so the activity reacts the same way whether or
 * not its own request started the server.
 */
package com.bratevel.common.epub.localserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bratevel.common.epub.test.EpubReaderByWebActivity;

/**
 * 服务状态监听：开始、运行中、停止。
 */
public class ServerStatusReceiver extends BroadcastReceiver {

	public static void broadcastStarted(Context context) {
		sendStatus(context, 1);
	}

	public static void broadcastRunning(Context context) {
		sendStatus(context, 2);
	}

	public static void broadcastStopped(Context context) {
		sendStatus(context, 3);
	}

	private static void sendStatus(Context context, int cmd) {
		Intent intent = new Intent("com.yanzhenjie.andserver.receiver");
		intent.putExtra("CMD_KEY", cmd);
		context.sendBroadcast(intent);
	}

	private EpubReaderByWebActivity activity;

	public ServerStatusReceiver(EpubReaderByWebActivity activity) {
		this.activity = activity;
	}

	/**
	 * 注册广播.
	 */
	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yanzhenjie.andserver.receiver");
		activity.registerReceiver(this, filter);
	}

	/**
	 * 取消监听.
	 */
	public void unregister() {
		// Must follow register on the same activity, because Android throws if the receiver is not
		// registered.
		activity.unregisterReceiver(this);
	}

	/**
	 * 状态变化.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.yanzhenjie.andserver.receiver".equals(action)) {
			// A missing code reads as 0 and matches no case, so it is ignored.
			int cmd = intent.getIntExtra("CMD_KEY", 0);
			switch (cmd) {
			case 1: { // Start.
				activity.onServerStarted();
				break;
			}
			case 2: { // Running.
				activity.onServerStarted();
				break;
			}
			case 3: {// Stop.
				activity.onServerStopped();
				break;
			}
			}
		}
	}
}

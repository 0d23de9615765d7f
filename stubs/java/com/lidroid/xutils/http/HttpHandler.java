// Stand-in for xUtils 2 (com.lidroid.xutils): written from this project's callers, not the library's source.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request of HttpUtils, run by okhttp on a background thread. Its callback is called on the
 * main thread: onStart, then onLoading while a download is saved, then onSuccess or onFailure.
 */
public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, SUCCESS, FAILURE
	}

	/**
	 * This pool is unbounded, so every request starts at once, whereas xUtils 2 runs HttpUtils
	 * requests on a pool of three threads by default and queues the rest.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/** Least time in ms between two onLoading calls. */
	private static final long LOADING_INTERVAL = 100;

	private final OkHttpClient client;
	private final Request request;
	private final RequestCallBack<T> callBack;
	/** The file a download is saved to; null when the body is read as text. */
	private final File target;
	private final boolean autoRename;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;

	public HttpHandler(OkHttpClient client, Request request, RequestCallBack<T> callBack, File target, boolean autoRename) {
		this.client = client;
		this.request = request;
		this.callBack = callBack;
		this.target = target;
		this.autoRename = autoRename;
	}

	public void start() {
		EXECUTOR.execute(this);
	}

	public State getState() {
		return state;
	}

	@Override
	public void run() {
		state = State.STARTED;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		state = State.LOADING;
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				fail(new HttpException(response.code(), response.message(), null), response.message());
				return;
			}
			Object result = target == null ? response.body().string() : save(response);
			succeed(result);
		} catch (IOException e) {
			fail(new HttpException(0, e.getMessage(), e), e.getMessage());
		}
	}

	/**
	 * Writes the body to the target, appended when the server answers a range request with 206.
	 */
	private File save(Response response) throws IOException {
		File file = target;
		String disposition = response.header("Content-Disposition");
		if (autoRename && disposition != null && disposition.contains("filename=")) {
			String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
			file = new File(target.getParentFile(), name);
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		boolean append = response.code() == 206;
		long current = append ? file.length() : 0;
		long length = response.body().contentLength();
		final long total = length < 0 ? -1 : current + length;
		long lastReport = 0;
		byte[] buffer = new byte[8192];
		try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - lastReport >= LOADING_INTERVAL || current == total) {
					lastReport = now;
					final long done = current;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, done, false);
						}
					});
				}
			}
		}
		return file;
	}

	@SuppressWarnings("unchecked")
	private void succeed(Object result) {
		final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
		state = State.SUCCESS;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void fail(final HttpException error, final String msg) {
		state = State.FAILURE;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}

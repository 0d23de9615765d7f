/*
 * Copies a folder from the app's assets, including subfolders, to a path on disk, working on a
 * background thread. copyAssets starts the thread, and copyAssetEntry walks the tree, recording
 * any failure in shared fields. The outcome is posted to a main-looper handler, which calls the
 * registered callback. The singleton keeps the Context from its first creation.
 */
package com.telnorel.zhg.reader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 复制asset中内容类
 */
public class FileUtils {
	private Context context;
	private String errorMessage;
	private volatile boolean success;
	/**
	 * Later getInstance calls ignore their context argument.
	 */
	private static FileUtils instance;
	private FileOperateCallback callback;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread even though the copy runs
	 * elsewhere. what 1 means success; what 0 means failure, with the message in obj.
	 */
	private Handler resultHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (callback != null) {
				if (msg.what == 1) {
					callback.onSuccess();
				}
				if (msg.what == 0) {
					callback.onFailure(msg.obj.toString());
				}
			}
		}

	};

	private FileUtils(Context context) {
		this.context = context;
	}

	public static FileUtils getInstance(Context context) {
		if (instance == null) {
			instance = new FileUtils(context);
		}
		return instance;
	}

	/**
	 * Returns before copying finishes, so setCallback may follow this call. The callback is read
	 * only when the message is handled. success and errorMessage are shared instance fields, so
	 * concurrent copies overwrite each other's result. Any failed entry fails the whole copy.
	 */
	public FileUtils copyAssets(final String assetDir, final String targetPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reset before each run so a failure from an earlier copy is not reported again.
				success = true;
				copyAssetEntry(context, assetDir, targetPath);
				if (success) {
					resultHandler.obtainMessage(1).sendToTarget();
				} else {
					resultHandler.obtainMessage(0, errorMessage).sendToTarget();
				}

			}
		}).start();
		return this;
	}

	public void setCallback(FileOperateCallback callback) {
		this.callback = callback;
	}

	public interface FileOperateCallback {
		void onSuccess();

		void onFailure(String error);
	}

	/**
	 * 拷贝项目assets目录文件夹下指定名称文件夹的内容（最好在子线程中操作，否则如果数据量大的话将阻塞UI线程）
	 * 
	 * @param dir
	 *            项目assets目录下的某个文件夹名称
	 * @param outdir
	 *            需要把项目assets目录下的某个文件夹的内容全部拷贝到指定目录名称
	 */
	private void copyAssetEntry(Context context, String dir, String outdir) {
		try {
			String[] fileNames = context.getAssets().list(dir);
			// AssetManager.list returns no names both for a file and for a missing path. Either
			// case falls to the file branch, and a missing path then throws in open.
			if (fileNames.length > 0) {// 如果是目录
				File file = new File(outdir);
				if (!file.exists()) {
					file.mkdirs();
				}
				for (String fileName : fileNames) {
					// An empty dir means the assets root, so child paths start with the bare name:
					// "fonts", not "/fonts".
					if (!dir.equals("")) {// assets文件夹下的目录
						copyAssetEntry(context, dir + File.separator + fileName, outdir
								+ File.separator + fileName);
					} else {// 如果是父目录，即直接在assets文件夹下的目录
						copyAssetEntry(context, fileName, outdir + File.separator + fileName);
					}
				}
			} else {// 如果是文件
				File file = new File(outdir);
				InputStream inputStream = context.getAssets().open(dir);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				int i = -1;
				byte[] buffer = new byte[1024];
				while ((i = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, i);
				}
				fileOutputStream.flush();
				inputStream.close();
				fileOutputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is caught within one recursive call, so sibling entries still copy.
			// The last failure's message is the one kept.
			errorMessage = e.getMessage();
			success = false;
		}
	}
}

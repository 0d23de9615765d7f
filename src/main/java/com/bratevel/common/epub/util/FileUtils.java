/*
 * File helpers for the EPUB reader. copyAssetsAsync recursively copies an asset folder into
 * external storage on a background thread and reports the result through a Handler on the main
 * looper to the callback set with setCallback. The shared instance keeps the callback, the last
 * error message and the success flag between these steps. copyFile is a separate, synchronous copy
 * of one file.
 */
package com.bratevel.common.epub.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {
	private Context context;
	private static FileUtils instance;
	private FileOperateCallback callback;
	private String errorMessage;
	private volatile boolean success;

	/**
	 * Lazily creates one shared instance, which keeps the Context from the first call.
	 */
	public static FileUtils getInstance(Context context) {
		if (instance == null) {
			instance = new FileUtils(context);
		}
		return instance;
	}

	private FileUtils(Context context) {
		this.context = context;
	}

	/**
	 * Bound to the main looper, so onSuccess and onError always run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (callback != null) {
				// A what of 1 means success and a what of 0 means failure, with the error message
				// in obj.
				if (msg.what == 1) {
					callback.onSuccess();
				}
				if (msg.what == 0) {
					callback.onError(msg.obj.toString());
				}
			}
		}
	};

	public interface FileOperateCallback {
		void onSuccess();

		void onError(String errMsg);
	}

	public void setCallback(FileOperateCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns this so the caller can chain setCallback. When it is called from the main thread,
	 * the result message cannot be handled before that caller returns, so a callback set right
	 * after this call is in place in time.
	 */
	public FileUtils copyAssetsAsync(final String assetPath, final String targetPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				copyAssetDir(context, assetPath, targetPath);
				if (success) {
					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(0, errorMessage).sendToTarget();
				}
			}
		}).start();
		return this;
	}

	private void copyAssetDir(Context context, String assetPath, String targetPath) {
		try {
			// An asset path that lists children is treated as a folder and recreated under
			// external storage; a path with no children is treated as a file and opened.
			String[] fileNames = context.getAssets().list(assetPath);
			if (fileNames.length > 0) {
				File targetDir = new File(Environment.getExternalStorageDirectory(), targetPath);
				if (!targetDir.exists()) {
					targetDir.mkdirs();
				}
				for (String fileName : fileNames) {
					// An empty asset path stands for the asset root, so no separator is put in
					// front of the child name.
					if (!assetPath.equals("")) {
						copyAssetDir(context, assetPath + File.separator + fileName, targetPath + File.separator + fileName);
					} else {
						copyAssetDir(context, fileName, targetPath + File.separator + fileName);
					}
				}
			} else {
				File targetFile = new File(Environment.getExternalStorageDirectory(), targetPath);
				InputStream is = context.getAssets().open(assetPath);
				FileOutputStream fos = new FileOutputStream(targetFile);
				// Streams the file in 1024-byte chunks until read returns -1.
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while ((byteCount = is.read(buffer)) != -1) {
					fos.write(buffer, 0, byteCount);
				}
				fos.flush();
				is.close();
				fos.close();
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			success = false;
		}
	}
	/**
	 * Returns 0 after a full copy and -1 on any exception; a file already at newPath is
	 * overwritten.
	 */
	public static int copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0;
			InputStream inStream = new FileInputStream(oldPath); // 读入原文件
			FileOutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1024];
			while ((byteread = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			return 0;
		}catch(Exception e) {
			return -1;
		}
	}
}

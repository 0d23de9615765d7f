/*
 * Builds the app's download and book folders under external storage, creating them on demand and
 * returning their absolute paths.
 */
package com.telnorel.zhg.reader.util;

import android.os.Environment;

import java.io.File;

/**
 * 下载和书籍文件夹
 */
public class FileUtil {

	private static final String ROOT = "/telnorel";

	/**
	 * Downloaded books, newspapers and journals are saved here; the folder is made if missing.
	 */
	public static String getDownloadDir() {
		return makeDir(ROOT + "/download");
	}

	/**
	 * The books shipped in the assets are copied here; the folder is made if missing.
	 */
	public static String getBookDir() {
		return makeDir(ROOT + "/book");
	}

	private static String makeDir(String path) {
		// File(parent, child) joins the two, so the leading slash in ROOT still gives <external
		// storage>/telnorel/download rather than a path from the root.
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}

package com.bratevel.common.epub.localserver;

import android.os.Environment;

/**
 * 项目的常量。
 */
public class Constants {
	/**
	 * 网站根目录.
	 */
	public static final String webRoot = Environment.getExternalStorageDirectory() + "/telnorel/web/";
}

// Stand-in for xUtils 2 (com.lidroid.xutils): written from this project's callers, not the library's source.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * android.util.Log with a switch per level; the tag is the calling class's simple name.
 */
public class LogUtils {

	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;

	/**
	 * Index 2 skips tag() and the d/i/e method, leaving the caller. The tag is only the caller's
	 * simple class name here, while xUtils 2 also adds the method name and line number.
	 */
	private static String tag() {
		String name = new Throwable().getStackTrace()[2].getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void d(String content) {
		if (allowD) {
			Log.d(tag(), content);
		}
	}

	public static void i(String content) {
		if (allowI) {
			Log.i(tag(), content);
		}
	}

	public static void e(String content) {
		if (allowE) {
			Log.e(tag(), content);
		}
	}

	public static void e(String content, Throwable tr) {
		if (allowE) {
			Log.e(tag(), content, tr);
		}
	}
}

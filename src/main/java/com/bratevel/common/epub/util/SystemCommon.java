/*
 * Reads screen size from the activity's default display, in pixels or in density-independent
 * units.
 */
package com.bratevel.common.epub.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class SystemCommon {
	// 获取手机的宽
	public int getScreenWidth(Activity activity) {
		DisplayMetrics dm = getDisplayMetrics(activity);
		return dm.widthPixels;
	}

	public DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 获取手机屏幕的宽
	 */
	public int getScreenWidthDp(Activity activity) {
		DisplayMetrics dm = getDisplayMetrics(activity);
		float density = dm.density;
		// Pixels are divided by density: a width of 1080 px at a density of 3.0 gives 360 dp,
		// rounded to the nearest int.
		return Math.round(dm.widthPixels / density);
	}

	/**
	 * 获取手机屏幕的高
	 */
	public float getScreenHeightDp(Activity activity) {
		DisplayMetrics dm = getDisplayMetrics(activity);
		float density = dm.density;
		// Unlike the width, the height is returned as an unrounded float.
		return dm.heightPixels / density;
	}
}

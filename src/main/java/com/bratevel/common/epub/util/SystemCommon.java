package com.bratevel.common.epub.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class SystemCommon {
	// 获取手机的宽
	public int getScreenWidth(Activity activity) {
		DisplayMetrics dm = getDisplayMetrics(activity);
		int screenWidth = dm.widthPixels;
		return screenWidth;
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
		int width;
		DisplayMetrics dm = getDisplayMetrics(activity);
		float density = dm.density;
		width = Math.round(dm.widthPixels / density);
		return width;
	}

	/**
	 * 获取手机屏幕的高
	 */
	public float getScreenHeightDp(Activity activity) {
		float height;
		DisplayMetrics dm = getDisplayMetrics(activity);
		float density = dm.density;
		height = dm.heightPixels / density;
		return height;
	}
}

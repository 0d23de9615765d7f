/*
 * Static brightness helpers; getBrightness always returns 0 and setBrightness performs no action
 * with its arguments.
 */
package com.bratevel.common.epub.util;

import android.app.Activity;

public class LightnessController {
	private static boolean overrideEnabled = true;
	private static boolean autoBrightness = false;
	

	public static int getBrightness(Activity activity) {
		return 0;
	}

	public static void setBrightness(Activity activity, int progress , float curBrightnessValue) {
		
	}

}

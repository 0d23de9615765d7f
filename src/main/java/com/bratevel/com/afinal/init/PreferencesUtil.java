/*
 * Stores one image path string in a private SharedPreferences file; getImagePath returns null
 * until setImagePath has run, and commit writes synchronously.
 */
package com.bratevel.com.afinal.init;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	
	public static String getImagePath(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("image_path", Context.MODE_PRIVATE);
		return sharedPreferences.getString("image_path_value", null);
	}
	
	public static void setImagePath(Context context, String path) {
		context.getSharedPreferences("image_path", Context.MODE_PRIVATE).edit()
		.putString("image_path_value", path).commit();
	}

}

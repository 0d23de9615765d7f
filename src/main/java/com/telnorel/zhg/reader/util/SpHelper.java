/*
 * Stores strings, booleans and ints in one private SharedPreferences file and reads strings and
 * booleans back, committing each put at once.
 */
package com.telnorel.zhg.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {
	Context context;
	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;


	public SpHelper(Context context, String settingFile) {
		this.context = context;
		preferences = context.getSharedPreferences(settingFile,
				Context.MODE_PRIVATE);
		// One editor is created here and reused by every put; each put calls commit, which writes
		// synchronously, so the value is stored when the method returns.
		editor = preferences.edit();
	}


	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	public String getString(String key, String defalutString) {
		return preferences.getString(key, defalutString);
	}

	
	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}


	public void putInt(String key,int value){
		editor.putInt(key,value);
		editor.commit();
	}
}

/*
 * Stores the reader's display settings in SharedPreferences and the reading position of each book
 * as an object file through FileHandler. Font size and line spacing share the "font" file, while
 * the read model and the text colour each have a file of their own. Each getter returns a fixed
 * default until its value has been saved.
 */
package com.bratevel.common.epub.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratevel.common.epub.bean.LocalBookPageBean;
import com.bratevel.util_library.FileHandler;

public class PreferencesUtil {

	public static void saveFontSize(Context context, int fontSize) {
		SharedPreferences pref = context.getSharedPreferences("font", Context.MODE_PRIVATE);
		// commit writes synchronously, so a getFontSize call that follows sees the new value.
		pref.edit().putInt("font_size", fontSize).commit();
	}

	public static int getFontSize(Context context) {
		SharedPreferences pref = context.getSharedPreferences("font", Context.MODE_PRIVATE);
		// 18 is returned until a size has been saved.
		return pref.getInt("font_size", 18);
	}

	public static void saveLineSpace(Context context, float space) {
		SharedPreferences pref = context.getSharedPreferences("font", Context.MODE_PRIVATE);
		pref.edit().putFloat("line_space", space).commit();
	}

	public static Float getLineSpace(Context context) {
		SharedPreferences pref = context.getSharedPreferences("font", Context.MODE_PRIVATE);
		// A spacing of 1.5 is used until a value has been saved.
		return pref.getFloat("line_space", 1.5f);
	}

	public static void saveReadModel(Context context, boolean readModel) {
		SharedPreferences pref = context.getSharedPreferences("epubReadModel", Context.MODE_PRIVATE);
		pref.edit().putBoolean("readmodel_value", readModel).commit();
	}

	public static boolean getReadModel(Context context) {
		SharedPreferences pref = context.getSharedPreferences("epubReadModel", Context.MODE_PRIVATE);
		// The read model is false until it has been saved.
		return pref.getBoolean("readmodel_value", false);
	}
	
	public static void saveReadColor(Context context, String readColor) {
		SharedPreferences pref = context.getSharedPreferences("readcolor", Context.MODE_PRIVATE);
		pref.edit().putString("readcolor_value", readColor).commit();
	}

	public static String getReadColor(Context context ) {
		SharedPreferences pref = context.getSharedPreferences("readcolor", Context.MODE_PRIVATE);
		// Returns the stored colour string, or "#666666" before any colour has been saved.
		return pref.getString("readcolor_value", "#666666");
	}
	
	/**
	 * The bean is written to an object file keyed by id, so saving again under the same id
	 * replaces the earlier position.
	 */
	public static void saveBookPage(LocalBookPageBean bean, String id) {
		FileHandler fileHandler = new FileHandler();
		fileHandler.writeObjectFile(bean,id);
	}
	
	public static LocalBookPageBean loadBookPage(String id) {
		FileHandler fileHandler = new FileHandler();
		// Whatever is stored under this id is cast to LocalBookPageBean, so any other object type
		// stored there throws ClassCastException.
		return (LocalBookPageBean) fileHandler.readObjectFile(id);
	}
}

/*
 * Shows a long toast for either a text or a string resource id; any other content type shows
 * nothing.
 */
package com.telnorel.zhg.reader.pdf.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {

	public static void showToast(Context context, Object content) {
		if (content instanceof String) {
			Toast.makeText(context, "" + content, Toast.LENGTH_LONG).show();
		} else if (content instanceof Integer) {
			// The Integer is used as a resource id, which selects the makeText overload that loads
			// the string.
			int strId = Integer.parseInt("" + content);
			Toast.makeText(context, strId, Toast.LENGTH_LONG).show();
		}
	}
}

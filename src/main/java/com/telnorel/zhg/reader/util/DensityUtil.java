/*
 * Looks the dimension up by name in the android package at runtime, so no compile-time resource id
 * is needed; getIdentifier gives 0 when the name is absent.
 */
package com.telnorel.zhg.reader.util;

import android.content.Context;

public class DensityUtil {

    /**
     * 状态栏高度(px)，取系统的status_bar_height，没有时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}

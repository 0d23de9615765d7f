/*
 * Turns an activity into a title-less full-screen window; requestWindowFeature throws an exception
 * once content has been added, which is why callers must use it before setContentView.
 */
package com.telnorel.zhg.reader.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class UIUtils {

    /**
     * 去掉标题并全屏，须在setContentView之前调用
     */
    public static void setupWindow(Activity activity) {
        //去掉标题
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏设置，隐藏状态栏
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

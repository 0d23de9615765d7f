/*
 * Shows short toasts through one Toast built from the application context; later calls change its
 * text and show it again instead of making a new one.
 */
package com.telnorel.zhg.reader.util;

import android.widget.Toast;

import com.telnorel.zhg.reader.application.MyApplication;

public class ToastUtils {

    private static Toast toast = null;

    public static void showToast(String content) {

        if(toast == null) {
            toast = Toast.makeText(MyApplication.getInstance(), content, Toast.LENGTH_SHORT);
        }
        else {
            toast.setText(content);
        }
        toast.show();
    }

    public static void show(String content) {
        showToast(content);
    }

}

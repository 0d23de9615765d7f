/*
 * Stores boolean flags in one private SharedPreferences file, which both methods open by the same
 * name.
 */
package com.telnorel.zhg.reader.pdf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置存储数据类
 */
public class PDFPreferencesData {

    public static void setBoolean(Context mContext, String key, boolean value) {
        SharedPreferences sp = mContext.getSharedPreferences("mId_decode", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is stored when the call returns.
        sp.edit().putBoolean(key, value).commit();
    }


    public static boolean getBoolean2(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences("mId_decode", Context.MODE_PRIVATE);
        // A key that was never written reads as true.
        return sp.getBoolean(key, true);
    }


}

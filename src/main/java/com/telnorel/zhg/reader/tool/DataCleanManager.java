/*
 * Empties the app's internal cache folder and, only when external storage is mounted, the external
 * one too. It recurses through sub-folders, and the top folders themselves are kept.
 */
package com.telnorel.zhg.reader.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除本应用的缓存
 */
public class DataCleanManager {

    /**
     * 清空内部缓存目录和外部缓存目录中的内容，目录本身保留
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A sub-folder is emptied first because File.delete removes only empty folders; a
            // deletion that fails is passed over silently.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}

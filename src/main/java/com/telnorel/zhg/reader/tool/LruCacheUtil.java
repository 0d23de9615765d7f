/*
 * Holds an LruCache of bitmaps keyed by string; getBitmap reads one by key, null when absent.
 */
package com.telnorel.zhg.reader.tool;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruCacheUtil {
    LruCache<String, Bitmap> cache;




    public Bitmap getBitmap(String index) {
        return cache.get(index);
    }

}

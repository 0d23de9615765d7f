/*
 * Base for WebSite implementations that sets the index page path and provides path helpers;
 * CoreThread uses ensureLeadingSlash when it registers handlers.
 */
package com.yanzhenjie.andserver.website;

import android.text.TextUtils;

import java.io.File;

public abstract class BasicWebsite implements WebSite {

    protected final String indexPath;

    public BasicWebsite(String index) {
        // A null or empty index gives 'index.html'; index 'web' gives 'web/index.html' on Android,
        // where the separator is '/'.
        if (TextUtils.isEmpty(index)) {
            this.indexPath = "index.html";
        } else {
            this.indexPath = index + File.separator + "index.html";
        }
    }

    /**
     * Remove all leading and trailing separators.
     */
    public static String trimSlashes(String path) {
        // Strips one character per pass, so '//a/b//' becomes 'a/b' and a path made only of
        // separators becomes empty.
        while (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        while (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Ensure one '/' at the start of path.
     */
    public static String ensureLeadingSlash(String path) {
        if (!path.startsWith(File.separator)) {
            path = File.separator + path;
        }
        return path;
    }
}

// Stand-in for AndServer 1.x's util.HttpRequestParser (com.yanzhenjie.andserver, not served at the version
// StorageRequestHandler calls): only the MIME type of a file name, from Android's MimeTypeMap.
package com.yanzhenjie.andserver.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class HttpRequestParser {

    /**
     * The MIME type of a file name by its extension, for example "text/html" for "index.html";
     * "application/octet-stream" when the extension is missing or unknown.
     */
    public static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0) {
            String extension = fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType == null ? "application/octet-stream" : mimeType;
    }
}

/*
 * Builds request parameter maps. newParams gives a fresh, empty HashMap on each call, and
 * buildLoginParams adds account and salt to one.
 */
package com.telnorel.zhg.reader.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class JsonHandler {

    public static Map<String, String> newParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();

        return params;
    }

    /**
     * HashMap accepts null values, so a null account or salt is stored as-is.
     */
    public static Map<String, String> buildLoginParams(Context context, String account, String salt) {
        Map<String, String> params = newParams(context);
        params.put("account", account);
        params.put("salt", salt);

        return params;
    }

}

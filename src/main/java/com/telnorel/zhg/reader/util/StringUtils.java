/*
 * Pulls the query part out of a URL and splits it into a key-to-value map.
 */
package com.telnorel.zhg.reader.util;

import java.util.HashMap;
import java.util.Map;

public class StringUtils {
    /**
     * 获取地址中的参数部分
     */
    public static String getQueryString(String url) {
        // The whole URL is lowercased first, so keys and values come back lowercase: "a?Id=AB"
        // yields id -> ab.
        String urlstr = url.trim().toLowerCase();
        String[] urlarr = urlstr.split("[?]");

        // Gives null when there is no '?' or nothing after it, e.g. "abc?" splits to one element;
        // with several '?' only the text between the first and second is used.
        if (urlstr.length() > 1 && urlarr.length > 1 && urlarr[1] != null) {
            return urlarr[1];
        } else {
            return null;
        }
    }

    /**
     * 分析url中的参数
     */
    public static Map<String, String> parseQueryParams(String url) {
        String queryString = getQueryString(url);
        Map<String, String> map = new HashMap<String, String>();

        if (queryString != null) {
            String[] params = queryString.split("[&]");
            for (String param : params) {
                String[] arr = param.split("[=]");
                // Only the piece after the first '=' is kept: "a=b=c" maps a to b, and a later
                // duplicate key replaces an earlier one.
                if (arr.length > 1) {
                    map.put(arr[0], arr[1]);
                } else if (!arr[0].isEmpty()) {
                    map.put(arr[0], "");
                }
            }
        }

        return map;
    }


}

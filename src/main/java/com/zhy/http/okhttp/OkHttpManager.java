/*
 * Static facade that turns a request code from HttpMethodInterface plus a url, token and optional
 * JSON or params into one OkHttpUtils builder chain, executed with the given Callback. The three
 * public doAsyncCall* entry points differ only in which of json or params they pass on, and the
 * code alone picks the private helper. The token doubles as the request tag, which is what
 * cancelTag later matches. doCallByLocalCache drives the same Callback sequence without any
 * network request, and getFormatUrl builds query strings.
 */
package com.zhy.http.okhttp;

import android.text.TextUtils;

import com.zhy.http.okhttp.callback.Callback;

import java.util.List;
import java.util.Map;

public class OkHttpManager implements HttpMethodInterface
{

    /**
     * The public callers take (callTag, token, url) but this takes (tag, url, token), so keep
     * argument order straight when editing. A code outside the eight constants matches no case, so
     * nothing is sent and the callback is never invoked.
     */
    private static void doAsyncCall(int tag, String url, String token, String json, Map<String, String> params, Callback
            callback)
    {
        switch (tag)
        {
            case GET_WITH_PARAMS:
                get(url, token, params, callback);
                break;
            case DELETE_WITH_PARAMS:
                delete(url, token, params, callback);
                break;
            case GET_NO_PARAMS:
                get(url, token, callback);
                break;
            case DELETE_NO_PARAMS:
                delete(url, token, callback);
                break;
            case POST_JSON:
                post(url, token, json, callback);
                break;
            case PATCH_JSON:
                patch(url, token, json, callback);
                break;
            case PUT_JSON:
                put(url, token, json, callback);
                break;
            case POST_WITH_PARAMS:
                post(url, token, params, callback);
                break;
        }
    }

    /**
     * 取消列表中各tag对应的请求
     *
     * @param tagList
     */
    public static void cancelTag(List<String> tagList)
    {
        OkHttpUtils.getInstance().cancelTag(tagList);
    }

    /**
     * 取消该tag对应的请求，tag为空时不处理
     *
     * @param tag
     */
    public static void cancelTag(String tag)
    {
        // TextUtils.isEmpty is true for both null and "", so neither reaches OkHttpUtils.
        if (!TextUtils.isEmpty(tag))
        {
            OkHttpUtils.getInstance().cancelTag(tag);
        }
    }

    /**
     * Meant for GET_NO_PARAMS and DELETE_NO_PARAMS, since json and params are both passed as null.
     */
    public static void doAsyncCallNormal(int callTag, String token, String url, Callback callback)
    {
        doAsyncCall(callTag, url, token, null, null, callback);
    }

    /**
     * Pairs with POST_JSON, PATCH_JSON or PUT_JSON, the codes whose helpers read the json
     * argument.
     */
    public static void doAsyncCallByJson(int callTag, String token, String url, String json, Callback callback)
    {
        doAsyncCall(callTag, url, token, json, null, callback);
    }

    /**
     * Pairs with GET_WITH_PARAMS, DELETE_WITH_PARAMS or POST_WITH_PARAMS, the codes whose helpers
     * read the params map.
     */
    public static void doAsyncCallByParams(int callTag, String token, String url, Map<String, String> params, Callback
            callback)
    {
        doAsyncCall(callTag, url, token, null, params, callback);
    }

    //直接解析本地缓存的数据并回调，不发起网络请求
    public static void doCallByLocalCache(String result, Callback
            callback)
    {

        // Replays the before, response, after sequence a network call would produce, synchronously
        // on the calling thread. onBefore gets null because no Request exists.
        callback.onBefore(null);
        callback.onResponse(callback.parseResponse2Bean(result));
        callback.onAfter();

    }


    private static void get(String url, String token, Callback callback)
    {
        OkHttpUtils
                .get()
                .url(url)
                .tag(token)
                .build()
                .execute(callback);
    }

    private static void get(String url, String token, Map<String, String>
            params, Callback callback)
    {
        OkHttpUtils.get().url(url).tag(token).params(params).build().execute(callback);
    }

    private static void delete(String url, String token, Callback callback)
    {
        OkHttpUtils.delete().url(url).tag(token).build().execute(callback);
    }

    private static void delete(String url, String token, Map<String, String>
            params, Callback callback)
    {
        OkHttpUtils.delete().url(url).tag(token).params(params).build().execute(callback);
    }

    private static void post(String url, String token, String json, Callback callback)
    {
        // postString sends the JSON string as the body, while POST_WITH_PARAMS goes through
        // postParams and sends a form instead.
        OkHttpUtils.postString().url(url).tag(token).content(json).build().execute(callback);
    }

    private static void post(String url, String token, Map<String, String> params, Callback callback)
    {
        OkHttpUtils.postParams().url(url).tag(token).params(params).build().execute(callback);
    }

    private static void patch(String url, String token, String json, Callback callback)
    {
        OkHttpUtils.patch().url(url).tag(token).requestBody(json).build().execute(callback);
    }

    private static void put(String url, String token, String json, Callback callback)
    {
        OkHttpUtils.put().url(url).tag(token).requestBody(json).build().execute(callback);
    }

    private static void download(String url, String token, Callback callback)
    {
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    /**
     * @param baseUrl
     * @param params
     * @return 返回按照特定格式format好的链接，例如http://www.baidu.com?name1=value1&name2=value2
     */
    public static String getFormatUrl(String baseUrl, Map<String, String> params)
    {
        StringBuilder sb = new StringBuilder();
        // The "?" is appended even when there are no params, and the final deleteCharAt then
        // removes it.
        sb.append(baseUrl + "?");
        if (params != null && !params.isEmpty())
        {
            for (String key : params.keySet())
            {
                // Keys and values are appended as given, without URL encoding, and their order
                // follows the map's keySet iteration.
                sb.append(key).append("=").append(params.get(key)).append("&");
            }
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }
}

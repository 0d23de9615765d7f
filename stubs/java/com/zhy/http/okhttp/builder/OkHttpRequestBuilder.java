// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the project's callers.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What every request builder holds: address, cancel tag, form or query parameters and headers.
 */
public abstract class OkHttpRequestBuilder
{
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    public abstract OkHttpRequestBuilder url(String url);

    public abstract OkHttpRequestBuilder tag(Object tag);

    public OkHttpRequestBuilder headers(Map<String, String> headers)
    {
        this.headers = headers;
        return this;
    }

    public OkHttpRequestBuilder addHeader(String key, String val)
    {
        if (headers == null)
        {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    public abstract RequestCall build();
}

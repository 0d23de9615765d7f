/*
 * Fluent builder for form POST requests. Each setter stores one field and returns this with the
 * subclass type, so a chain such as postParams().url(u).tag(t).params(p) can end in build(). build
 * hands url, tag, params, headers and files to PostFormRequest and returns its RequestCall.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.PostFormRequest;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

public class PostParamsBuilder extends OkHttpRequestBuilder
{
    private String content;
    private MediaType mediaType;
    private List<PostFormBuilder.FileInput> files;

    public PostParamsBuilder content(String content)
    {
        this.content = content;
        return this;
    }

    public PostParamsBuilder mediaType(MediaType mediaType)
    {
        this.mediaType = mediaType;
        return this;
    }

    public PostParamsBuilder files(List<PostFormBuilder.FileInput> files)
    {
        this.files = files;
        return this;
    }

    public PostParamsBuilder params(Map<String, String> params)
    {
        this.params = params;
        return this;
    }

    @Override
    public RequestCall build()
    {
        return new PostFormRequest(url, tag, params, headers, files).build();
    }

    @Override
    public PostParamsBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    @Override
    public PostParamsBuilder tag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    @Override
    public PostParamsBuilder headers(Map<String, String> headers)
    {
        // Keeps the caller's map itself, so a later addHeader writes into that same map.
        this.headers = headers;
        return this;
    }

    @Override
    public PostParamsBuilder addHeader(String key, String val)
    {
        // Created lazily as a LinkedHashMap so headers keep the order they were added in.
        // Repeating a key replaces its earlier value.
        if (this.headers == null)
        {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }
}

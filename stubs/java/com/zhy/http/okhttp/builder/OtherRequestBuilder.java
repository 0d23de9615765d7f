// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the project's callers.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builder of the GET, DELETE, PUT, PATCH and string POST requests: params go into the query,
 * content / requestBody is sent as a text body.
 */
public class OtherRequestBuilder extends OkHttpRequestBuilder
{
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final String method;
    private String content;

    public OtherRequestBuilder(String method)
    {
        this.method = method;
    }

    @Override
    public OtherRequestBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    @Override
    public OtherRequestBuilder tag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    public OtherRequestBuilder params(Map<String, String> params)
    {
        this.params = params;
        return this;
    }

    public OtherRequestBuilder content(String content)
    {
        this.content = content;
        return this;
    }

    public OtherRequestBuilder requestBody(String content)
    {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build()
    {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null)
        {
            for (Map.Entry<String, String> param : params.entrySet())
            {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        RequestBody body = content == null ? null : RequestBody.create(MEDIA_TYPE_PLAIN, content);
        // A PUT, PATCH or POST with no content makes okhttp3's method() throw here, whereas
        // okhttputils checks for a missing body itself and throws with its own message.
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag).method(method, body);
        if (headers != null)
        {
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return new RequestCall(builder.build());
    }
}

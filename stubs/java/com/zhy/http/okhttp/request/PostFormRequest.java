// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the project's callers.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A form POST: params as application/x-www-form-urlencoded, or as multipart when files are given.
 */
public class PostFormRequest
{
    private final Request.Builder builder = new Request.Builder();

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                           List<PostFormBuilder.FileInput> files)
    {
        RequestBody body;
        if (files == null || files.isEmpty())
        {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null)
            {
                for (Map.Entry<String, String> param : params.entrySet())
                {
                    form.add(param.getKey(), param.getValue());
                }
            }
            body = form.build();
        } else
        {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null)
            {
                for (Map.Entry<String, String> param : params.entrySet())
                {
                    multipart.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            for (PostFormBuilder.FileInput input : files)
            {
                // Every file is sent as application/octet-stream here, whereas okhttputils guesses
                // the type from the file name and falls back to that only when the name is
                // unknown.
                multipart.addFormDataPart(input.key, input.filename,
                        RequestBody.create(MediaType.parse("application/octet-stream"), input.file));
            }
            body = multipart.build();
        }
        builder.url(url).tag(tag).post(body);
        if (headers != null)
        {
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                builder.header(header.getKey(), header.getValue());
            }
        }
    }

    public RequestCall build()
    {
        return new RequestCall(builder.build());
    }
}

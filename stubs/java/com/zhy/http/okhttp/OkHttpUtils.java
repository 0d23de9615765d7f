// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the project's callers
// (OkHttpManager, PostParamsBuilder); it hands the requests to okhttp3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostParamsBuilder;

import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Shared OkHttpClient plus a Handler on the main Looper, through which every callback is
 * delivered.
 */
public class OkHttpUtils
{
    private static OkHttpUtils instance;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance()
    {
        if (instance == null)
        {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient()
    {
        return okHttpClient;
    }

    public Handler getDelivery()
    {
        return delivery;
    }

    public static OtherRequestBuilder get()
    {
        return new OtherRequestBuilder("GET");
    }

    public static OtherRequestBuilder delete()
    {
        return new OtherRequestBuilder("DELETE");
    }

    public static OtherRequestBuilder put()
    {
        return new OtherRequestBuilder("PUT");
    }

    public static OtherRequestBuilder patch()
    {
        return new OtherRequestBuilder("PATCH");
    }

    public static OtherRequestBuilder postString()
    {
        return new OtherRequestBuilder("POST");
    }

    public static PostParamsBuilder postParams()
    {
        return new PostParamsBuilder();
    }

    /**
     * Cancels the queued and running calls whose request carries this tag.
     */
    public void cancelTag(Object tag)
    {
        for (Call call : okHttpClient.dispatcher().queuedCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
    }

    public void cancelTag(List<String> tags)
    {
        for (String tag : tags)
        {
            cancelTag((Object) tag);
        }
    }
}

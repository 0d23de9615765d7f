// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the project's callers.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one request asynchronously. The body is parsed on OkHttp's thread (parseNetworkResponse);
 * onBefore, onResponse / onError and onAfter run on the main thread. A status outside 2xx is an
 * error.
 */
public class RequestCall
{
    private final Request request;

    public RequestCall(Request request)
    {
        this.request = request;
    }

    public void execute(final Callback callback)
    {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        // onBefore is posted to the main thread, so it runs only after execute has returned;
        // okhttputils calls it directly on the caller's thread before enqueuing, and puts an empty
        // default in place of a null callback.
        utils.getDelivery().post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onBefore(request);
            }
        });
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                sendError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    if (!response.isSuccessful())
                    {
                        sendError(callback, call, new IOException("request failed, response's code is : " + response.code()));
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response);
                    utils.getDelivery().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResponse(result);
                            callback.onAfter();
                        }
                    });
                } catch (Exception e)
                {
                    sendError(callback, call, e);
                } finally
                {
                    response.close();
                }
            }
        });
    }

    private static void sendError(final Callback callback, final Call call, final Exception e)
    {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }
}

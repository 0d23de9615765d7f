// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the project's callers.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Result handler of one request. parseNetworkResponse runs on the network thread, the other
 * methods on the main thread; parseResponse2Bean parses a body already at hand (local cache).
 */
public abstract class Callback<T>
{
    public void onBefore(Request request)
    {
    }

    public void onAfter()
    {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract T parseResponse2Bean(String response);

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}

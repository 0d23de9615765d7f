/*
 * Integer codes that OkHttpManager.doAsyncCall switches on to choose the HTTP verb and how the
 * body is sent.
 */
package com.zhy.http.okhttp;

public interface HttpMethodInterface
{
    /**
     * 异步请求
     */

    int GET_WITH_PARAMS = 1;
    int DELETE_WITH_PARAMS = 2;
    int GET_NO_PARAMS = 3;
    int DELETE_NO_PARAMS = 4;
    int POST_JSON = 5;
    int PATCH_JSON = 6;
    int PUT_JSON = 7;
    int POST_WITH_PARAMS = 8;
}

/*
 * Single-method callback through which HttpManager hands each parsed result, or null on failure.
 */
package com.telnorel.zhg.reader.http;

public interface ICallBack<T> {

    void onResult(T result);

}

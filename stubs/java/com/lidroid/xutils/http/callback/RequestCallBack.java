// Stand-in for xUtils 2 (com.lidroid.xutils): written from this project's callers, not the library's source.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Results of one HttpUtils request; every method is called on the main thread.
 */
public abstract class RequestCallBack<T> {

	private Object userTag;

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}

	public Object getUserTag() {
		return userTag;
	}

	public void onStart() {
	}

	/**
	 * total is -1 when the server sends no length.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}

/*
 * Gson fills status and message from the keys of the same names, and the response beans extend
 * this class. A body without the status key leaves status at 0, which reads as failure.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every response: status is 1 on success and 0 on failure, and message carries the
 * server's text.
 */
public class BaseRespone {

	@SerializedName("status")
	private int status;
	@SerializedName("message")
	private String message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

}

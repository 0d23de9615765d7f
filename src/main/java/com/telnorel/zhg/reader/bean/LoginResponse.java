/*
 * Adds the User object, read from the key User, to the status and message that every response
 * carries.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 登录返回
 */
public class LoginResponse extends BaseRespone {

	/**
	 * The logged-in user; set when status is 1.
	 */
	@SerializedName("User")
	private User user;

	public User getUser() {
		return user;
	}

}

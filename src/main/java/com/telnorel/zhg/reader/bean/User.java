/*
 * Gson bean for the user object of a login answer, filled by key and read only through getters. A
 * missing key leaves its getter returning null.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息. Every value is a String; the token is sent back with later requests.
 */
public class User {
	@SerializedName("Id")
	private String id;
	@SerializedName("Account")
	private String account;
	/**
	 * The JSON key must stay exactly Failuertime for Gson to match it. The value is a String whose
	 * format is not checked here.
	 */
	@SerializedName("Failuertime")
	private String failuertime;
	@SerializedName("Fullname")
	private String fullname;
	@SerializedName("Headimg")
	private String headimg;
	@SerializedName("Mail")
	private String mail;
	@SerializedName("Telephone")
	private String telephone;
	/**
	 * Like every other value here it is a plain String, and getToken returns null when the key is
	 * absent.
	 */
	@SerializedName("Token")
	private String token;

	public String getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public String getFailuertime() {
		return failuertime;
	}

	public String getFullname() {
		return fullname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getMail() {
		return mail;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getToken() {
		return token;
	}

}

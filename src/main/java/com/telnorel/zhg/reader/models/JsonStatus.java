/*
 * Defines the status part that each JsonResult class here extends: command, status code, message
 * and timestamp. These are mapped both to FastJSON keys and to xUtils columns of the table
 * JsonStatus. Subclasses add only their payload on top of these fields.
 */
package com.telnorel.zhg.reader.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Json返回数据通用部分
 */
@Table(name = "JsonStatus")
public class JsonStatus {

	/**
	 * Status codes are strings, so comparing them needs equals, not ==.
	 */
	public static final String STATUS_FAILED = "0";
	public static final String STATUS_SUCCESS = "1";
	public static final String STATUS_UNMATCH = "2";
	public static final String STATUS_EXCEPTION = "3";
	public static final String STATUS_FAILED_SESSION = "403";

	/**
	 * The local row key for xUtils, excluded from FastJSON in both directions, so parsing never
	 * sets it and output never contains it.
	 */
	@Column(column = "_id")
	@Id
	@JSONField(name = "_id", serialize = false, deserialize = false)
	private long _id;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	/**
	 * cmd and status start as empty strings, so a response without these keys still gives non-null
	 * values unless the parser writes null.
	 */
	@Column(column = "cmd")
	@JSONField(name = "cmd")
	private String cmd = "";

	@Column(column = "status")
	@JSONField(name = "status")
	private String status = "";

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Has no default, so it is null when the key is absent.
	 */
	@Column(column = "message")
	@JSONField(name = "message")
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Primitive long, so it is 0 when the key is absent.
	 */
	@Column(column = "timeStamp")
	@JSONField(name = "timeStamp")
	private long timeStamp;

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}

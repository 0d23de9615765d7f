/*
 * Wraps a single Magazine as the payload of a JsonStatus response.
 */
package com.telnorel.zhg.reader.models;

/**
 * 获取期刊
 */
public class JsonResultMaganizeEdition extends JsonStatus {

	public Magazine getData() {
		return Data;
	}

	public void setData(Magazine data) {
		Data = data;
	}

	private Magazine Data;

}

/*
 * Status answer whose Data object holds IsFollow as a String. The keys must equal the field names,
 * and the flag is compared as text.
 */
package com.telnorel.zhg.reader.models;

public class JsonResultIsFollow extends JsonStatus {

	/**
	 * IsFollow is "1" when the user follows the magazine or paper.
	 */
	public static class Data {
		String IsFollow;

		public String getIsFollow() {
			return IsFollow;
		}

		public void setIsFollow(String isFollow) {
			IsFollow = isFollow;
		}
	}

	private Data Data;

	public Data getData() {
		return Data;
	}

	public void setData(Data data) {
		Data = data;
	}
}

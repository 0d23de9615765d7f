/*
 * Status answer whose Data object holds IsCollect as a String. The keys must match the field names
 * exactly, and the flag is compared as text.
 */
package com.telnorel.zhg.reader.models;

public class JsonResultIsCollect extends JsonStatus {

	/**
	 * IsCollect is "1" when the item is in the user's collection.
	 */
	public static class Data {
		String IsCollect;

		public String getIsCollect() {
			return IsCollect;
		}

		public void setIsCollect(String isCollect) {
			IsCollect = isCollect;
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

/*
 * Status answer whose Data object carries a list of Magazine beans under Result. There are no
 * SerializedName annotations, so the JSON keys must match the field names Data and Result exactly.
 */
package com.telnorel.zhg.reader.models;

import java.util.List;

public class JsonResultGetMagazineHistory extends JsonStatus {

	/**
	 * Result holds the other editions of the magazine.
	 */
	public static class Data {
		List<Magazine> Result;

		public List<Magazine> getResult() {
			return Result;
		}

		public void setResult(List<Magazine> result) {
			Result = result;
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

/*
 * Models one page of magazine editions: Data holds the Magazine list and the total page count as
 * text, and both are public fields that also have accessors.
 */
package com.telnorel.zhg.reader.models;

import java.io.Serializable;
import java.util.List;

/**
 * 获取期刊分页信息
 */
public class JsonResultGetMaganizeLatestOfPageMsg extends JsonStatus {

	public Data getData() {
		return Data;
	}

	public void setData(Data data) {
		Data = data;
	}

	/**
	 * A public field, so it can be replaced without calling the setter; null until parsed.
	 */
	public Data Data;

	public static class Data implements Serializable {
		
public List<Magazine> Editions;
		
		public String TotalPage;

		public String getTotalPage() {
			return TotalPage;
		}

		public void setTotalPage(String totalPage) {
			TotalPage = totalPage;
		}

		public List<Magazine> getEditions() {
			return Editions;
		}

		public void setEditions(List<Magazine> editions) {
			this.Editions = editions;
		}

        
    }

}

/*
 * Gson model for a paged magazine list reply: "Data" holds an "Editions" array of Magazine items
 * and a "TotalPage" string.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;
import com.telnorel.zhg.reader.models.Magazine;

import java.util.List;

/**
 * 返回 杂志列表
 * 
 */
public class PeriodicalListResp extends BaseRespone {

	@SerializedName("Data")
	public Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data {
		@SerializedName("Editions")
		List<Magazine> magazineList;
		@SerializedName("TotalPage")
		private String totalPage;

		/**
		 * The accessors are named for editions while the field is called magazineList, but both
		 * refer to the "Editions" array.
		 */
		public List<Magazine> getEditionsList() {
			return magazineList;
		}

		public void setEditionsList(List<Magazine> magazineList) {
			this.magazineList = magazineList;
		}

		public String getTotalPage() {
			return totalPage;
		}

		public void setTotalPage(String totalPage) {
			this.totalPage = totalPage;
		}

	}
}

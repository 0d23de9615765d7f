/*
 * Gson model for the magazine category list reply; "Data" must be a JSON array and is read
 * directly into PeriodicalSortDataBean items.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PeriodicalSortDataRespone extends BaseRespone {

	@SerializedName("Data")
	private List<PeriodicalSortDataBean> dataList;

	public List<PeriodicalSortDataBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<PeriodicalSortDataBean> dataList) {
		this.dataList = dataList;
	}

	public class Data {
		List<BookSortDataBean> dataList;
	}

}

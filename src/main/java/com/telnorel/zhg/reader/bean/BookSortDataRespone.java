/*
 * Gson model for the book category list reply; "Data" is read directly into a list, so it must
 * arrive as a JSON array.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookSortDataRespone extends BaseRespone {

	@SerializedName("Data")
	private List<BookSortDataBean> dataList;
	
	public List<BookSortDataBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<BookSortDataBean> dataList) {
		this.dataList = dataList;
	}

	public class Data {
		List<BookSortDataBean> dataList;
	}

}

/*
 * Gson model for a recommendation reply whose "Data" is a JSON array of Book objects, read
 * straight into a list with no wrapper object.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;
import com.telnorel.zhg.reader.models.Book;

import java.util.List;

public class BookRecommandRespone extends BaseRespone {

	@SerializedName("Data")
	private List<Book> data;

	public List<Book> getData() {
		return data;
	}

	public void setData(List<Book> data) {
		this.data = data;
	}

}

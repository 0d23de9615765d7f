/*
 * Gson model for a single-book reply: the JSON "Data" object is parsed into a Book, in addition to
 * what BaseRespone holds.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;
import com.telnorel.zhg.reader.models.Book;

/**
 * 返回书籍信息
 * 
 */
public class BookInfoRespone extends BaseRespone {

	@SerializedName("Data")
	private Book book;

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

}

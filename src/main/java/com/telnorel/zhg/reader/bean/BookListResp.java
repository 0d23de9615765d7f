/*
 * Gson model for a paged book list reply, where "Data" is an object holding a "books" array and a
 * "TotalPage" value.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;
import com.telnorel.zhg.reader.models.Book;

import java.util.List;

/**
 * 返回书籍列表
 * 
 */
public class BookListResp extends BaseRespone {

	@SerializedName("Data")
	public Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data {
		@SerializedName("books")
		private List<Book> books;
		/**
		 * The page count is kept as the string it arrives as; callers must convert it to a number
		 * themselves.
		 */
		@SerializedName("TotalPage")
		private String totalPage;

		public void setBooks(List<Book> books) {
			this.books = books;
		}

		public List<Book> getBooks() {
			return books;
		}

		public void setTotalPage(String totalPage) {
			this.totalPage = totalPage;
		}

		public String getTotalPage() {
			return totalPage;
		}

	}
}

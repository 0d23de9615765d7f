/*
 * Gson model for a paged magazine or newspaper collection reply, whose entries are parsed into
 * BooksCollectionInfo items inside a Data object.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 返回 报刊合集（杂志或报纸）
 *
 */
public class BooksCollectionRespone extends BaseRespone {

	@SerializedName("Data")
	public Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data {
		/**
		 * The list is accepted under "Books", "Magazines" or "Newspapers", so this one class
		 * parses whichever of these keys the reply uses.
		 */
		@SerializedName(value = "Books", alternate = {
				"Magazines", "Newspapers" })
		private List<BooksCollectionInfo> books;
		/**
		 * Unlike BookListResp, the count here comes from the "Total" key, and it is still kept as
		 * a string.
		 */
		@SerializedName("Total")
		private String totalPage;

		public void setBooks(List<BooksCollectionInfo> books) {
			this.books = books;
		}

		public List<BooksCollectionInfo> getBooks() {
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

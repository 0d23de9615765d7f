/*
 * Gson bean for the book store home page. Under the Data key it holds the banner entries, the
 * recommended and hot book lists, and one more object that wraps the main list. A key missing from
 * the body leaves its getter returning null, so a caller checks each part before using it.
 * BookCarousel alone has setters, so its entries can be changed after parsing.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;
import com.telnorel.zhg.reader.models.Book;

import java.util.List;

/**
 * 返回 书城首页
 */
public class BookHomePageRespone extends BaseRespone {

	@SerializedName("Data")
	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		@SerializedName("BookCarousel")
		private List<BookCarousel> bookCarousel;
		@SerializedName("BookRecommend")
		private List<Book> bookRecommend;
		@SerializedName("BookHotList")
		private List<Book> bookHotList;
		@SerializedName("BookList")
		private BookList bookList;

		public List<BookCarousel> getBookCarousel() {
			return bookCarousel;
		}

		public List<Book> getBookRecommend() {
			return bookRecommend;
		}

		public List<Book> getBookHotList() {
			return bookHotList;
		}

		public BookList getBookList() {
			return bookList;
		}
	}

	/**
	 * The main list is wrapped twice: Data's BookList key holds an object, and that object's own
	 * BookList key holds the array. It is read as getData().getBookList().getBookList(), and
	 * either level is null when its key is absent.
	 */
	public class BookList {
		@SerializedName("BookList")
		private List<Book> bookList;

		public List<Book> getBookList() {
			return bookList;
		}
	}

	/**
	 * One banner entry. Type "1": content is a book id; "2": "typeId#typeName"; "3": a search
	 * keyword.
	 */
	public class BookCarousel {
		@SerializedName("PicUrl")
		private String picUrl;
		@SerializedName("Type")
		private String type;
		@SerializedName("Content")
		private String content;

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}

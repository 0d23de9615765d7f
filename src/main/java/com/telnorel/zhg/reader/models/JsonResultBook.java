/*
 * Models a book listing response: JsonStatus supplies the common status fields, and a nested Data
 * carries banner items, recommended and hot books, book types and a paged BookList. The three
 * display lists start as empty ArrayLists, so they are non-null unless a parser or setter stores
 * null. BookType and BookList stay null until they are set.
 */
package com.telnorel.zhg.reader.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JsonResultBook extends JsonStatus {
    /**
     * Null until the response is parsed or setData is called.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        /**
         * The field and its type share the name BookList; inside Data the name means the field in
         * expressions and the class in type positions.
         */
        private BookList BookList;// 书籍列表


        public List<ShowItem> getBookShow() {
			return BookShow;
		}

		public void setBookShow(List<ShowItem> bookShow) {
			BookShow = bookShow;
		}

		public List<Book> getBookRecommend() {
			return BookRecommend;
		}

		public void setBookRecommend(List<Book> bookRecommend) {
			BookRecommend = bookRecommend;
		}

		public List<Book> getBookHot() {
			return BookHot;
		}

		public void setBookHot(List<Book> bookHot) {
			BookHot = bookHot;
		}

		/**
		 * Starts as an empty list, so callers can iterate without a null check when the payload
		 * omits the key, provided the parser keeps the default.
		 */
		private List<ShowItem> BookShow =new ArrayList<ShowItem>();// 图片滚动显示
        private List<Book> BookRecommend=new ArrayList<Book>(); // 推荐书籍
        private List<Book> BookHot =new ArrayList<Book>();// 热门书籍
        /**
         * Has no default, unlike the three lists above, so it may be null.
         */
        private List<BookTypeBean> BookType;// 书籍类型

        public List<BookTypeBean> getBookType() {
            return BookType;
        }

        public void setBookType(List<BookTypeBean> BookType) {
            this.BookType = BookType;
        }

        public BookList getBookList() {
            return BookList;
        }

        public void setBookList(BookList bookList) {
            BookList = bookList;
        }

    }

    public static class BookList implements Serializable {
        /**
         * The total page count is text, so it must be parsed before it is compared with a page
         * index.
         */
        private String TotalPage;// 分页值

        public List<Book> getBooks() {
            return books;
        }

        public void setBooks(List<Book> books) {
            this.books = books;
        }

        private List<Book> books;

        public String getTotalPage() {
            return TotalPage;
        }

        public void setTotalPage(String TotalPage) {
            this.TotalPage = TotalPage;
        }

    }

    /**
     * Holds the id and name of one book type, both as strings.
     */
    public static class BookTypeBean implements Serializable {
        private String Id;
        private String Name;

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }
    }
}

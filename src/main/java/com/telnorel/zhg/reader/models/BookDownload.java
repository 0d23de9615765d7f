/*
 * Bean that xUtils DbUtils saves and loads by reflection, one row per downloaded item. The setters
 * fill it before saving, and the getters serve whoever lists the rows. A text column stays null if
 * its setter is never called, and downloadTime defaults to 0.
 */
package com.telnorel.zhg.reader.models;

import com.lidroid.xutils.db.annotation.Table;

/**
 * A downloaded book, newspaper or journal issue, stored through xUtils DbUtils in table
 * BookDownload. id is the row key SQLite assigns; bookType ("book", "period", "newspaper") picks
 * the bookshelf tab and downloadTime its order.
 */
@Table(name = "BookDownload")
public class BookDownload {

	/**
	 * id has no getter or setter in this class; its value comes only from the database.
	 */
	private int id;

	private String bookid;
	private String url;
	private String name;
	private String fileType;
	/**
	 * bookType and downloadTime have setters but no getters here, so nothing in this class reads
	 * them back.
	 */
	private String bookType;
	private String author;
	private String coverImgURL;
	private long downloadTime;
	private String filePath;

	public String getBookid() {
		return bookid;
	}
	public void setBookid(String bookid) {
		this.bookid = bookid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getCoverImgURL() {
		return coverImgURL;
	}
	public void setCoverImgURL(String coverImgURL) {
		this.coverImgURL = coverImgURL;
	}
	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}

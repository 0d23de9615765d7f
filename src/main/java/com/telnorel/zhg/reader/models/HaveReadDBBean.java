/*
 * Describes a read-history row that xUtils maps to the table HaveReadDBBean, and whose identity
 * depends only on id.
 */
package com.telnorel.zhg.reader.models;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "HaveReadDBBean")
public class HaveReadDBBean {

	/**
	 * Equality and hashing use only this id, so two beans with the same id are equal even when
	 * every other field differs.
	 */
	private long id;
	
	private String bookName;
	private String author;
	/**
	 * Primitive long, so an unset time reads as 0 rather than null.
	 */
	private long lastReadTime;
	private int noteCount;
	private String readpress;
	private String  coverImgPath;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public long getLastReadTime() {
		return lastReadTime;
	}
	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}
	public int getNoteCount() {
		return noteCount;
	}
	public void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}
	public String getReadpress() {
		return readpress;
	}
	public void setReadpress(String readpress) {
		this.readpress = readpress;
	}
	
	public String getCoverImgPath() {
		return coverImgPath;
	}
	public void setCoverImgPath(String coverImgPath) {
		this.coverImgPath = coverImgPath;
	}

	@Override
	public boolean equals(Object o) {
		// True for the same instance, or for another HaveReadDBBean whose id matches; null and
		// other types fail the instanceof test and give false.
		return this == o || o instanceof HaveReadDBBean && id == ((HaveReadDBBean) o).id;
	}
	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XORing its high half into its low half; for id
		// 0x100000001, id >>> 32 is 1, the XOR is 0x100000000, and the int cast keeps 0.
		return (int) (id ^ (id >>> 32));
	}
}

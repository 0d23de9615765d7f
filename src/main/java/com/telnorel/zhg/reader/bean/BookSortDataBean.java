/*
 * Gson model for one book category entry, mapping the JSON keys shown in the sample below to name,
 * cover, id and English name fields.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

public class BookSortDataBean {
	// "Id":"01009",
	// "EnglishName":"Mind,Behavior",
	// "Name":"心理、行为",
	// "Total":"351"
	@SerializedName("Name")
	public String bookName;
	/**
	 * TypeCover is mapped here although the sample above lacks it, while the sample's "Total" key
	 * has no field and Gson skips it.
	 */
	@SerializedName("TypeCover")
	public String coverImgURL;
	//关于获取分类信息时的属性
	@SerializedName("Id")
	private String typeID;
	@SerializedName("EnglishName")
	private String englishName;

	public String getCoverImgURL() {
		return coverImgURL;
	}

	public void setCoverImgURL(String coverImgURL) {
		this.coverImgURL = coverImgURL;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}
	
	
	

}

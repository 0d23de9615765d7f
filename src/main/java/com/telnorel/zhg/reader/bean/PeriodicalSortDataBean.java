/*
 * Gson model for one magazine category entry, read from the TypeName, TypeCover, TypeID and
 * EnglishName keys.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

public class PeriodicalSortDataBean {
	@SerializedName("TypeName")
	public String typeName;
	@SerializedName("TypeCover")
	public String coverImgURL;
	@SerializedName("TypeID")
	private String typeID;
	@SerializedName("EnglishName")
	private String englishName;

	public String getCoverImgURL() {
		return coverImgURL;
	}

	public void setCoverImgURL(String coverImgURL) {
		this.coverImgURL = coverImgURL;
	}

	/**
	 * getBookName and setBookName read and write typeName, giving this class the same accessor
	 * names as BookSortDataBean even though the JSON key here is "TypeName".
	 */
	public String getBookName() {
		return typeName;
	}

	public void setBookName(String bookName) {
		this.typeName = bookName;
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

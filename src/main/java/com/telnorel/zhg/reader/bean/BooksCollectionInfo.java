/*
 * Gson bean for one collection or follow entry, read only through getters. Every value, the ids
 * included, arrives as a String, and a key missing from the JSON leaves its getter returning null.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a collection or focus list. resId is the book, magazine or paper id; editionID is
 * the magazine edition or newspaper issue to open.
 */
public class BooksCollectionInfo {
	@SerializedName("ResId")
	private String resId;
	@SerializedName("EditionID")
	private String editionID;
	@SerializedName("Title")
	private String title;
	@SerializedName("Cover")
	private String cover;
	@SerializedName("MagazineEdition")
	private String magazineEdition;

	public String getResId() {
		return resId;
	}

	public String getEditionID() {
		return editionID;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getMagazineEdition() {
		return magazineEdition;
	}

}

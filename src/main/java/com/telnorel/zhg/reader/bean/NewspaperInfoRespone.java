/*
 * Gson model for a single-newspaper reply, parsing the "Data" object into a Newspaper.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

public class NewspaperInfoRespone extends BaseRespone {

	@SerializedName("Data")
	private Newspaper newspaper;

	public Newspaper getNewspaper() {
		return newspaper;
	}

	public void setNewspaper(Newspaper newspaper) {
		this.newspaper = newspaper;
	}

}

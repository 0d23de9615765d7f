/*
 * Gson model for a single-magazine reply, parsing the "Data" object into a Periodical.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

public class MagazineInfoRespone extends BaseRespone {

	@SerializedName("Data")
	private Periodical magazine;

	public Periodical getMagazine() {
		return magazine;
	}

	public void setMagazine(Periodical magazine) {
		this.magazine = magazine;
	}

}

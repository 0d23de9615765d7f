/*
 * Extending models.Magazine lets Gson fill the inherited keys as well as File. A body without File
 * leaves getFile returning null.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;
import com.telnorel.zhg.reader.models.Magazine;

/**
 * A magazine edition as models.Magazine holds it, plus the address of its file for download.
 */
public class Periodical extends Magazine {

	@SerializedName("File")
	private String file;

	public String getFile() {
		return file;
	}

}

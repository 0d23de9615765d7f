/*
 * Gson bean for a list of newspaper issues. Data holds them as models.Periodical entries, and
 * getData or getNewspaperList returns null when its key is missing.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;
import com.telnorel.zhg.reader.models.Periodical;

import java.util.List;

/**
 * 返回 报纸期次列表
 */
public class NewspaperListResp extends BaseRespone {

	@SerializedName("Data")
	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		/**
		 * Same key as the POST form of this path (JsonResultNewpaperLatestList).
		 */
		@SerializedName("Periodicals")
		private List<Periodical> newspaperList;

		public List<Periodical> getNewspaperList() {
			return newspaperList;
		}
	}
}

/*
 * Gson bean for the latest magazine recommendations. The Data object holds one list under the key
 * MagazineList, and getData or getMagazineList returns null when its key is missing.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;
import com.telnorel.zhg.reader.models.Magazine;

import java.util.List;

/**
 * 返回 最新期刊推荐
 */
public class MagazineRecommandRespone extends BaseRespone {

	@SerializedName("Data")
	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		@SerializedName("MagazineList")
		private List<Magazine> magazineList;

		public List<Magazine> getMagazineList() {
			return magazineList;
		}
	}
}

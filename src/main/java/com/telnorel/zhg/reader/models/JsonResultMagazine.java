/*
 * Models the magazine home response: Data bundles banner items, recommended and hot magazines,
 * magazine types and a paged MagazineList of editions. Every payload field is public and also has
 * an accessor. None has a default, so each stays null until a parser or setter fills it, and
 * callers must check before iterating.
 */
package com.telnorel.zhg.reader.models;

import java.io.Serializable;
import java.util.List;

public class JsonResultMagazine extends JsonStatus {

	/**
	 * Public, so it can be reassigned directly without the setter.
	 */
	public Data Data;

	public Data getData() {
		return Data;
	}

	public void setData(Data data) {
		Data = data;
	}

	public static class Data implements Serializable {

		public List<ShowItem> MagazineShow;
		public List<Magazine> MagazineRecommend;
		public List<Magazine> MagazineHot;
		/**
		 * The field has the same name as its element type MagazineType; the name still resolves to
		 * the class in type positions.
		 */
		public List<MagazineType> MagazineType;
		public MagazineList MagazineList;

		public List<ShowItem> getMagazineShow() {
			return MagazineShow;
		}

		public void setMagazineShow(List<ShowItem> magazineShow) {
			MagazineShow = magazineShow;
		}

		public List<Magazine> getMagazineRecommend() {
			return MagazineRecommend;
		}

		public void setMagazineRecommend(List<Magazine> magazineRecommend) {
			MagazineRecommend = magazineRecommend;
		}

		public List<Magazine> getMagazineHot() {
			return MagazineHot;
		}

		public void setMagazineHot(List<Magazine> magazineHot) {
			MagazineHot = magazineHot;
		}

		public List<MagazineType> getMagazineType() {
			return MagazineType;
		}

		public void setMagazineType(List<MagazineType> magazineType) {
			MagazineType = magazineType;
		}

		public MagazineList getMagazineList() {
			return MagazineList;
		}

		public void setMagazineList(MagazineList magazineList) {
			MagazineList = magazineList;
		}
	}

	/**
	 * Holds one page of editions; TotalPage is text, so any page arithmetic needs parsing first.
	 */
	public static class MagazineList implements Serializable {
		/**
		 * 总页数
		 */
		public String TotalPage;// 分页值
		public List<Magazine> Editions;

		public String getTotalPage() {
			return TotalPage;
		}

		public void setTotalPage(String totalPage) {
			TotalPage = totalPage;
		}

		public List<Magazine> getEditions() {
			return Editions;
		}

		public void setEditions(List<Magazine> editions) {
			this.Editions = editions;
		}
	}

}

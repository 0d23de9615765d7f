/*
 * Gson bean for the magazine home page, shaped like the book one. Under Data come the banner
 * entries, the recommended and hot magazine lists, and an object that wraps the main list.
 * MagazineCarousel has no setters, so its entries are only read as Gson fills them. A missing key
 * leaves its getter returning null.
 */
package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;
import com.telnorel.zhg.reader.models.Magazine;

import java.util.List;

/**
 * 返回 期刊首页
 */
public class MagazineHomePageRespone extends BaseRespone {

	@SerializedName("Data")
	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		@SerializedName("MagazineCarousel")
		private List<MagazineCarousel> magazineCarousel;
		@SerializedName("MagazineRecommend")
		private List<Magazine> magazineRecommend;
		@SerializedName("MagazineHot")
		private List<Magazine> magazineHot;
		/**
		 * The array sits one level down, under this object's own MagazineList key, and is reached
		 * with getMagazineList().getMagazineList(). Either level is null when its key is absent.
		 */
		@SerializedName("MagazineList")
		private MagazineList magazineList;

		public List<MagazineCarousel> getMagazineCarousel() {
			return magazineCarousel;
		}

		public List<Magazine> getMagazineRecommend() {
			return magazineRecommend;
		}

		public List<Magazine> getMagazineHot() {
			return magazineHot;
		}

		public MagazineList getMagazineList() {
			return magazineList;
		}
	}

	public class MagazineList {
		@SerializedName("MagazineList")
		private List<Magazine> magazineList;

		public List<Magazine> getMagazineList() {
			return magazineList;
		}
	}

	/**
	 * One banner entry, with the same meaning of type and content as BookHomePageRespone.BookCarousel.
	 */
	public class MagazineCarousel {
		@SerializedName("PicUrl")
		private String picUrl;
		@SerializedName("Type")
		private String type;
		@SerializedName("Content")
		private String content;

		public String getPicUrl() {
			return picUrl;
		}

		public String getType() {
			return type;
		}

		public String getContent() {
			return content;
		}
	}
}

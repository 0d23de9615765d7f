package com.telnorel.zhg.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 报纸期次: one issue with its pages and its paper. The keys are those of models.Periodical, plus
 * the address of the file.
 */
public class Newspaper {
	@SerializedName("Id")
	private String id;
	@SerializedName("Year")
	private String year;
	@SerializedName("Month")
	private String month;
	@SerializedName("Day")
	private String day;
	@SerializedName("Cover")
	private String cover;
	@SerializedName("Createtime")
	private String createtime;
	@SerializedName("PreID")
	private String preId;
	@SerializedName("NextID")
	private String nextId;
	@SerializedName("File")
	private String file;
	@SerializedName("Pages")
	private List<Page> pageList;
	@SerializedName("NewsPaper")
	private NewsPaper newspaper;

	public String getId() {
		return id;
	}

	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

	public String getCover() {
		return cover;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getPreId() {
		return preId;
	}

	public String getNextId() {
		return nextId;
	}

	public String getFile() {
		return file;
	}

	public List<Page> getPageList() {
		return pageList;
	}

	public NewsPaper getNewspaper() {
		return newspaper;
	}

	public class NewsPaper {
		@SerializedName("Id")
		private String id;
		@SerializedName("Name")
		private String name;
		@SerializedName("Incomplete")
		private String incomplete;
		@SerializedName("IsCustom")
		private String isCustom;
		@SerializedName("Region")
		private String region;
		@SerializedName("Url")
		private String url;
		@SerializedName("ViewType")
		private String viewType;
		@SerializedName("Types")
		private List<Type> typeList;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIncomplete() {
			return incomplete;
		}

		public String getIsCustom() {
			return isCustom;
		}

		public String getRegion() {
			return region;
		}

		public String getUrl() {
			return url;
		}

		public String getViewType() {
			return viewType;
		}

		public List<Type> getTypeList() {
			return typeList;
		}
	}

	public class Type {
		@SerializedName("TypeName")
		private String typeName;

		public String getTypeName() {
			return typeName;
		}
	}

	/**
	 * One page of the issue; previewUrl is its image.
	 */
	public class Page {
		@SerializedName("Id")
		private String id;
		@SerializedName("Name")
		private String name;
		@SerializedName("Edition")
		private String edition;
		@SerializedName("PdfURL")
		private String pdfURL;
		@SerializedName("PreviewUrl")
		private String previewUrl;
		@SerializedName("Createtime")
		private String createtime;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getEdition() {
			return edition;
		}

		public String getPdfURL() {
			return pdfURL;
		}

		public String getPreviewUrl() {
			return previewUrl;
		}

		public String getCreatetime() {
			return createtime;
		}
	}
}

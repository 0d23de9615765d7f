/*
 * Models a response whose Data carries regions and categories, each as a single string rather than
 * as a list.
 */
package com.telnorel.zhg.reader.models;

public class JsonResultNewpaperPageData  extends JsonStatus{
	
	
	/**
	 * An inner, not static, class, so each Data needs an enclosing JsonResultNewpaperPageData
	 * instance.
	 */
	public class Data{
		
		String Regions;
		String Categories;
		public String getRegions() {
			return Regions;
		}
		public void setRegions(String regions) {
			Regions = regions;
		}
		public String getCategories() {
			return Categories;
		}
		public void setCategories(String categories) {
			Categories = categories;
		}
	}		private Data Data;

	public Data getData() {
		return Data;
	}

	public void setData(Data data) {
		Data = data;
	}
}

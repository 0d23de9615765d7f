/*
 * Wraps a newspaper detail response whose Data holds one Periodical_NewsPaperDetail.
 */
package com.telnorel.zhg.reader.models;

/**
 * 报纸详情
 */
public class JsonResultNewpaperDetail extends JsonStatus {
	/**
	 * An inner, not static, class, so creating a Data needs an enclosing JsonResultNewpaperDetail
	 * instance.
	 */
	public class Data {
		Periodical_NewsPaperDetail Periodical;

		public Periodical_NewsPaperDetail getPeriodical() {
			return Periodical;
		}

		public void setPeriodical(Periodical_NewsPaperDetail periodical) {
			Periodical = periodical;
		}
	}

	private Data Data;

	public Data getData() {
		return Data;
	}

	public void setData(Data data) {
		Data = data;
	}
}

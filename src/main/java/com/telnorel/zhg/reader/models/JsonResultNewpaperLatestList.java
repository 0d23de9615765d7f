/*
 * Models a paged list of newspaper issues: Data holds the total page count as text and a list of
 * Periodical entries.
 */
package com.telnorel.zhg.reader.models;

import java.util.ArrayList;
import java.util.List;

public class JsonResultNewpaperLatestList extends JsonStatus {
	public static class Data {
		String TotalPage;
		/**
		 * Starts as an empty list, so iteration needs no null check unless a parser or setter
		 * stores null.
		 */
		List<Periodical> Periodicals = new ArrayList<Periodical>();

		public String getTotalPage() {
			return TotalPage;
		}

		public void setTotalPage(String totalPage) {
			TotalPage = totalPage;
		}

		public List<Periodical> getPeriodicals() {
			return Periodicals;
		}

		public void setPeriodicals(List<Periodical> periodicals) {
			Periodicals = periodicals;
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

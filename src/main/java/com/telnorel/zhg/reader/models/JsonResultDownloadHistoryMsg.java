/*
 * Models a download history response whose Data groups DownloadHistory records into magazine,
 * newspaper and book lists, with a total kept as text.
 */
package com.telnorel.zhg.reader.models;

import java.util.ArrayList;
import java.util.List;

public class JsonResultDownloadHistoryMsg extends JsonStatus {
	/**
	 * The field shares its name with the nested type Data; inside this class the name means the
	 * field in expressions and the class in type positions.
	 */
	private Data Data;

	public Data getData() {
		return Data;
	}

	public void setData(Data data) {
		Data = data;
	}

	public static class Data {
		public String getTotal() {
			return Total;
		}

		public void setTotal(String total) {
			Total = total;
		}

		/**
		 * Package-private and preset to empty lists, so each is non-null unless it is replaced;
		 * Data itself is not Serializable, unlike DownloadHistory.
		 */
		List<DownloadHistory> Magazines =new ArrayList<DownloadHistory>();
		List<DownloadHistory> Newspapers=new ArrayList<DownloadHistory>();
		List<DownloadHistory> Books=new ArrayList<DownloadHistory>();
		
		public List<DownloadHistory> getMagazines() {
			return Magazines;
		}

		public void setMagazines(List<DownloadHistory> magazines) {
			Magazines = magazines;
		}

		public List<DownloadHistory> getNewspapers() {
			return Newspapers;
		}

		public void setNewspapers(List<DownloadHistory> newspapers) {
			Newspapers = newspapers;
		}

		public List<DownloadHistory> getBooks() {
			return Books;
		}

		public void setBooks(List<DownloadHistory> books) {
			Books = books;
		}

		private String Total;
	
		
	}
}

/*
 * Holds three page counters; toString joins labels and values without separators, e.g.
 * prePage0index1totalPage5.
 */
package com.bratevel.common.epub.bean;

public class PageBean {
	
	public int prePage;
	public int index;
	public int totalPage;
	
	@Override
	public String toString() {
		return "prePage" + prePage + "index" + index + "totalPage" +totalPage;
	}

}

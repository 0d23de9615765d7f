/*
 * One entry of a local book's mulu list, with a title, src, index and isEndView flag.
 */
package com.telnorel.zhg.reader.models;

public class LocalBookMuluBean {
	public String title;// 标题
	public String src;

	public int index;

	public boolean isEndView;

	/**
	 * Omits index and isEndView.
	 */
	@Override
	public String toString() {
		return "LocalBookMuluBean [title=" + title + ", src=" + src + "]";
	}
}

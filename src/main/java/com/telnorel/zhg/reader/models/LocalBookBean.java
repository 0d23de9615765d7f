/*
 * Holds the parts of a local book as public fields with no logic besides toString, so whatever
 * fills it decides every value, including null.
 */
package com.telnorel.zhg.reader.models;

import java.util.List;
import java.util.Map;

public class LocalBookBean {
	public String docTitle;// 书名
	public String docAuthor;// 作者
	public String ncxtoc;// 目录
	public String css;// css
	public String cover_image;// 封面
	public String cover;// 封面

	public List<LocalBookMuluBean> mulu;// mulu

	public String htmlsParantPath;
	public List<String> keys;

	public Map<String, LocalBookHtmlBean> htmls;
	public Map<String, String> hrefs;

	/**
	 * Lists every field except hrefs, so the hrefs map never appears in this output.
	 */
	@Override
	public String toString() {
		return "LocalBookBean [docTitle=" + docTitle + ", docAuthor="
				+ docAuthor + ", ncxtoc=" + ncxtoc + ", css=" + css
				+ ", cover_image=" + cover_image + ", cover=" + cover
				+ ", mulu=" + mulu + ", htmlsParantPath=" + htmlsParantPath
				+ ", keys=" + keys + ", htmls=" + htmls + "]";
	}

}

/*
 * Holds the data read from one local EPUB book: title and author, stylesheet, cover, the catalog
 * entries, and the content entries as a key list plus a map from id to entry. toString lists every
 * field except idToPath, for logging.
 */
package com.bratevel.common.epub.bean;

import java.util.List;
import java.util.Map;

public class LocalBookBean {
	//标题
	public String docTitle;
	//作者
	public String docAuthor;
	public Map<String, String> idToPath;
	//目录ID
	public String ncxToc;
	//样式
	public String css;
	//封面图片
	public String coverImage;
	//封面
	public String cover;
	//目录
	public List<LocalBookMuluBean> catalog;
	//内容路径
	public String htmlsParentPath;
	//内容key
	public List<String> htmlKeys;
	//内容
	public Map<String, LocalBookHtmlBean> htmlsById;
	
	
	@Override
	public String toString() {
		return "LocalBookBean [docTitle=" + docTitle + ", docAuthor="
				+ docAuthor + ", ncxtoc=" + ncxToc + ", css=" + css
				+ ", cover_image=" + coverImage + ", cover=" + cover
				+ ", mulu=" + catalog + ", htmlsParantPath="
				+ htmlsParentPath + ", keys=" + htmlKeys + ", htmls=" + htmlsById
				+ "]";
	}
	
}

/*
 * Describes one resource entry of a local book by id, href and media type, with a toString for
 * logging.
 */
package com.telnorel.zhg.reader.models;

public class LocalBookHtmlBean {
	public String id;
	public String href;

	public String mediaType;// 资源类型：如封面图片为image/jpeg，css样式是text/css

	@Override
	public String toString() {
		return "LocalBookHtmlBean [id=" + id + ", href=" + href
				+ ", mediaType=" + mediaType + "]";
	}

}

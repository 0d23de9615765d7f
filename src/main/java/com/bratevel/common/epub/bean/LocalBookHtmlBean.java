/*
 * Holds one content entry's id, href and media type, with a toString for logging.
 */
package com.bratevel.common.epub.bean;

public class LocalBookHtmlBean {
	
	public String id;
	public String href;
	public String mediaType;
	
	@Override
	public String toString() {
		return "LocalBookHtmlBean [id=" + id + ", href=" + href
				+ ", mediaType=" + mediaType + "]";
	}

}

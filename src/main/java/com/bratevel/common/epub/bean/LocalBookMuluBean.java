/*
 * Holds one catalog entry; toString shows only title and src, not order or enabled.
 */
package com.bratevel.common.epub.bean;

public class LocalBookMuluBean {
	public String title;
	public String src;
	public int order;
	public boolean enabled;
	@Override
	public String toString() {
		return "LocalBookMuluBean [title=" + title + ", src=" + src + "]";
	}

}

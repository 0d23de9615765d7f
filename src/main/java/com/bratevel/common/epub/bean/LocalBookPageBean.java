/*
 * Serializable page position with a fixed serialVersionUID, so stored instances stay readable
 * while the fields are unchanged.
 */
package com.bratevel.common.epub.bean;

import java.io.Serializable;

public class LocalBookPageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 在当前html中的页码 */
	public int page;
	/** 在整本书中的页码 */
	public int cPage;
	/** 章节id */
	public String id;
}

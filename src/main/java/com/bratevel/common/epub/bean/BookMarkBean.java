/*
 * Declares an empty bean class with no fields or methods.
 */
package com.bratevel.common.epub.bean;

public class BookMarkBean {
	
}

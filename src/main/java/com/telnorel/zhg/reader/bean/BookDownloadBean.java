package com.telnorel.zhg.reader.bean;

/**
 * Download record handed to the database by DownloadUtil; no member of it is read or set.
 */
public class BookDownloadBean {
}

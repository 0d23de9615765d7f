package com.telnorel.zhg.reader.models;

/**
 * Answer of the collect and follow requests; only the status is read.
 */
public class JsonResultCollect extends JsonStatus {
}

/*
 * Pairs an Id with a Url. The fields are public, so direct writes and the setters change the same
 * values.
 */
package com.telnorel.zhg.reader.models;

/**
 * 图片展示实体类
 */
public class ShowItem {
    public String Id;
    public String Url;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}

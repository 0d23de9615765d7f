/*
 * Holds three strings, Cover, Name and File, behind plain setters and getters with no checks.
 * Unlike the periodical models, it does not implement Serializable.
 */
package com.telnorel.zhg.reader.models;

/**
 * 扫码阅读
 */
public class QRCodeRespone {
    private String Cover;
    private String Name;
    private String File;

    public void setCover(String cover) {
        this.Cover = cover;
    }

    public String getCover() {
        return this.Cover;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getName() {
        return this.Name;
    }

    public void setFile(String file) {
        this.File = file;
    }

    public String getFile() {
        return this.File;
    }
}

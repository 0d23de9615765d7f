/*
 * Extends Book with three extra strings, Type, Category and Logo, each stored and returned
 * unchanged by its accessors. Everything else comes from the inherited Book class.
 */
package com.telnorel.zhg.reader.models;

/**
 * 书籍实体类
 */
public class XmlBookBean extends Book {
    private String Type;
    private String Category;
    private String Logo;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }
}

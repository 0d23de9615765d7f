/*
 * Holds one newspaper issue as plain string data: the issue's own fields, a list of page records,
 * and one record describing the newspaper with its own list of type names. Every field is private
 * with a getter and setter that store and return the reference unchanged, with no validation,
 * parsing or copying. Dates and ids therefore stay strings, and lists are shared with whoever set
 * them. The outer class and each nested class implement Serializable, so the whole tree can be
 * written with Java serialization.
 */
package com.telnorel.zhg.reader.models;

import java.io.Serializable;
import java.util.List;

/**
 * Default Java serialization is used with no declared serialVersionUID. Renaming, adding or
 * removing a field changes the computed version, and copies serialized earlier can then no longer
 * be read back.
 */
public class Periodical implements Serializable {

    /**
     * The getter and setter pass this list by reference, so adding or removing pages through
     * getPages changes this object. It stays null until setPages is called.
     */
    private List<PagesBean> Pages;
    private NewsPaperBean NewsPaper;

    /**
     * Month, like Day and Year below, is kept as text. Nothing here parses or range-checks it, so
     * callers must convert it and handle null or malformed values.
     */
    private String Month;

    public List<PagesBean> getPages() {
        return Pages;
    }

    public void setPages(List<PagesBean> pages) {
        Pages = pages;
    }

    public String getMonth() {
        return Month;
    }

    public void setMonth(String month) {
        Month = month;
    }


    public NewsPaperBean getNewsPaper() {
        return NewsPaper;
    }

    public void setNewsPaper(NewsPaperBean newsPaper) {
        NewsPaper = newsPaper;
    }

    /**
     * PreID and NextID are only stored here; this class neither resolves nor checks them against
     * other records.
     */
    private String Id;
    private String Cover;
    private String PreID;
    private String Createtime;
    private String Day;
    private String Year;
    private String NextID;

    public String getPreID() {
        return PreID;
    }

    public void setPreID(String preID) {
        PreID = preID;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }


    public String getCreatetime() {
        return Createtime;
    }

    public void setCreatetime(String createtime) {
        Createtime = createtime;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDay() {
        return Day;
    }

    public void setDay(String day) {
        Day = day;
    }

    public String getNextID() {
        return NextID;
    }

    public void setNextID(String nextID) {
        NextID = nextID;
    }

    /**
     * Static nested, so a page record serializes without a hidden reference to an enclosing
     * Periodical. Its fields match Periodical_NewsPaperDetail.PagesBean.PageBean, but the two are
     * distinct types and are not assignable to each other.
     */
    public static class PagesBean implements Serializable {

        private String Createtime;
        private String PdfURL;
        private String Id;
        private String Edition;
        private String Name;
        private String PreviewUrl;

        public String getPreviewUrl() {
            return PreviewUrl;
        }

        public void setPreviewUrl(String previewUrl) {
            PreviewUrl = previewUrl;
        }

        public String getCreatetime() {
            return Createtime;
        }

        public void setCreatetime(String createtime) {
            Createtime = createtime;
        }

        public String getPdfURL() {
            return PdfURL;
        }

        public void setPdfURL(String pdfURL) {
            PdfURL = pdfURL;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getEdition() {
            return Edition;
        }

        public void setEdition(String edition) {
            Edition = edition;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }
    }

    /**
     * Differs from Periodical_NewsPaperDetail.NewsPaperBean in two ways: it carries Abbreviation,
     * and it holds Types as a flat list rather than a nested wrapper object.
     */
    public static class NewsPaperBean implements Serializable {

        private String Abbreviation;
        private String Incomplete;
        private String Id;
        private String ViewType;
        private String Region;
        private String Url;
        private String Name;
        private String IsCustom;

        /**
         * Each entry carries only a TypeName string. The list is null until setTypes is called,
         * and its reference is shared with the caller, as with Pages.
         */
        private List<TypesBean> Types;

        public String getAbbreviation() {
            return Abbreviation;
        }

        public void setAbbreviation(String abbreviation) {
            Abbreviation = abbreviation;
        }

        public String getIncomplete() {
            return Incomplete;
        }

        public void setIncomplete(String incomplete) {
            Incomplete = incomplete;
        }

        public String getIsCustom() {
            return IsCustom;
        }

        public void setIsCustom(String isCustom) {
            IsCustom = isCustom;
        }

        public String getRegion() {
            return Region;
        }

        public void setRegion(String region) {
            Region = region;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }


        public String getViewType() {
            return ViewType;
        }

        public void setViewType(String viewType) {
            ViewType = viewType;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public List<TypesBean> getTypes() {
            return Types;
        }

        public void setTypes(List<TypesBean> types) {
            Types = types;
        }

        /**
         * Must stay Serializable. Serializing a NewsPaperBean with a standard non-empty list also
         * writes each entry, so a non-serializable element would throw NotSerializableException.
         */
        public static class TypesBean implements Serializable {
            private String TypeName;

            public String getTypeName() {
                return TypeName;
            }

            public void setTypeName(String typeName) {
                TypeName = typeName;
            }
        }
    }
}

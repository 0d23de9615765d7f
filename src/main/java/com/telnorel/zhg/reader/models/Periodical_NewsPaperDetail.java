/*
 * Holds a detailed view of one issue: the issue fields plus a page count, a single newspaper
 * record, and a single wrapper object around the page list. Compared with Periodical, it nests one
 * level deeper in two places. Pages is an object whose Page field holds the list, and the
 * newspaper's Types is one object whose PaperType holds the TypeName. Reading a type name
 * therefore goes through getNewsPaper().getTypes().getPaperType().getTypeName(), and any step may
 * return null. Fields are set and returned by plain accessors without copying or checking.
 */
package com.telnorel.zhg.reader.models;

import java.io.Serializable;
import java.util.List;

/**
 * As with Periodical, there is no declared serialVersionUID. Any change to the fields of this
 * class or its nested classes changes the computed version and breaks reading copies serialized
 * earlier.
 */
public class Periodical_NewsPaperDetail implements Serializable{

    private NewsPaperBean NewsPaper;
    /**
     * Reaching a page takes getPages().getPage().get(i). Both the wrapper and its inner list start
     * out null, so each must be checked before indexing.
     */
    private PagesBean Pages;
    private String Cover;


    private String PreID;
    private String NextID;
    private String Id;
    /**
     * The page count is held as text. Nothing here keeps it equal to the length of
     * getPages().getPage(), so the list size is the reliable bound when looping over pages.
     */
    private String PageCount;
    private String Day;
    private String Year;
    private String Month;

    public PagesBean getPages() {
        return Pages;
    }

    public void setPages(PagesBean pages) {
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

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String pageCount) {
        PageCount = pageCount;
    }

    /**
     * Declared apart from the other fields, but serialized and accessed the same way. Java
     * serialization matches fields by name, not by their order in the source.
     */
    private String Createtime;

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
     * Unlike Periodical.NewsPaperBean, this has no Abbreviation field and holds a single Types
     * object instead of a list.
     */
    public static class NewsPaperBean implements Serializable {

        /**
         * A single object rather than a list, so at most one type name is held per newspaper in
         * this model.
         */
        private TypesBean Types;
        private String Incomplete;
        private String IsCustom;
        private String Region;
        private String Id;
        private String ViewType;
        private String Url;
        private String Name;

        public String getIncomplete() {
            return Incomplete;
        }

        public void setIncomplete(String incomplete) {
            Incomplete = incomplete;
        }

        public TypesBean getTypes() {
            return Types;
        }

        public void setTypes(TypesBean types) {
            Types = types;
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

        /**
         * A wrapper with one field. It adds a level of nesting, and another null check, between
         * the newspaper and its TypeName.
         */
        public static class TypesBean implements Serializable {

            private PaperTypeBean PaperType;

            public PaperTypeBean getPaperType() {
                return PaperType;
            }

            public void setPaperType(PaperTypeBean paperType) {
                PaperType = paperType;
            }

            /**
             * Has the same content as Periodical.NewsPaperBean.TypesBean, a single TypeName
             * string, but is a separate class and cannot be used in its place.
             */
            public static class PaperTypeBean implements Serializable {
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
    /**
     * Wraps the page list in an object. Its name clashes with Periodical.PagesBean, so code that
     * uses both must qualify one of them.
     */
    public static class PagesBean implements Serializable {

        /**
         * Null until setPage is called; the list reference is stored and returned as is, so
         * changes made through getPage show up in this object.
         */
        private List<PageBean> Page;

        public List<PageBean> getPage() {
            return Page;
        }

        public void setPage(List<PageBean> page) {
            Page = page;
        }

        /**
         * Has the same six string fields as Periodical.PagesBean, declared separately rather than
         * shared. A change to one page shape must be repeated in the other.
         */
        public static class PageBean implements Serializable {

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
    }
}

/*
 * Holds one book record as a serializable bean of string fields plus a list of category entries,
 * with plain getters and setters and no logic. Status carries a Gson @SerializedName annotation,
 * so Gson always maps it to the key "Status". Under Gson's default naming, the other fields are
 * matched by their declared names, so the JSON keys must match these names exactly, capitals
 * included. Counts and flags such as PageCount, Deleted and IsRecommend are kept as text, so
 * callers must parse them and expect null when a key is absent.
 */
package com.telnorel.zhg.reader.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Book implements Serializable {
    private String Author;
    private String Cover;
    /**
     * Held as a string, not a boolean, so any check against it is a string comparison, and a
     * missing key leaves null.
     */
    private String Deleted;
    private String File;
    private String FileChanged;
    private String Id;
    private String Name;
    private String PublishDate;
    private String Description;
    private String Publisher;
    private String IsRecommend;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * The annotation fixes the Gson key to "Status" even if the field is renamed; the getter and
     * setter declared above it read and write this field.
     */
    @SerializedName("Status")
    private String Status;
    /**
     * The page count is text, so arithmetic on it needs parsing first and must handle null.
     */
    private String PageCount;
    private String ISBN;
    /**
     * Null until it is set or parsed; the getter returns this same list, so changes made through
     * it alter this book.
     */
    private List<CategoriesBean> Categories;

  
    public String getPublishDate() {
		return PublishDate;
	}

	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getPublisher() {
		return Publisher;
	}

	public void setPublisher(String publisher) {
		Publisher = publisher;
	}

	public String getIsRecommend() {
		return IsRecommend;
	}

	public void setIsRecommend(String isRecommend) {
		IsRecommend = isRecommend;
	}

	public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String PageCount) {
        this.PageCount = PageCount;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }

    public String getFileChanged() {
        return FileChanged;
    }

    public void setFileChanged(String FileChanged) {
        this.FileChanged = FileChanged;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getDeleted() {
        return Deleted;
    }

    public void setDeleted(String Deleted) {
        this.Deleted = Deleted;
    }

    public String getFile() {
        return File;
    }

    public void setFile(String File) {
        this.File = File;
    }

    public List<CategoriesBean> getCategories() {
        return Categories;
    }

    public void setCategories(List<CategoriesBean> Categories) {
        this.Categories = Categories;
    }

    /**
     * Implements Serializable because Book is Serializable and holds a list of these; a
     * non-serializable element here would make Java serialization of a Book fail.
     */
    public static class CategoriesBean implements Serializable {
        /**
         * Parent is stored as an opaque string, and nothing here relates it to another category.
         */
        private String Parent;
        private String Id;
        private String Name;
        private String Logo;

        public String getParent() {
            return Parent;
        }

        public void setParent(String Parent) {
            this.Parent = Parent;
        }

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getLogo() {
            return Logo;
        }

        public void setLogo(String Logo) {
            this.Logo = Logo;
        }
    }
}

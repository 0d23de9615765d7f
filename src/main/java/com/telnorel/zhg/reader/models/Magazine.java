/*
 * Represents a magazine edition whose outer fields, such as Edition, Date and Status, sit beside a
 * nested TheMagazineBean that has its own descriptive fields and a list of TypesBean. All values
 * are strings, and every class here is Serializable, so a Magazine serializes as a whole together
 * with its nested objects. Fields are declared after their accessors or grouped at the end, and
 * each method only reads or writes one field.
 */
package com.telnorel.zhg.reader.models;

import java.io.Serializable;
import java.util.List;

public class Magazine implements Serializable {
	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	/**
	 * Text with no default, so null when absent.
	 */
	private String Status;

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    private String Cover;

    public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	private String Description;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	private String Id;

	public String getEdition() {
		return Edition;
	}

	public void setEdition(String edition) {
		Edition = edition;
	}

	/**
	 * Edition, Date, Description, IsRecommend, Cover and Id exist both here and in
	 * TheMagazineBean; they are stored separately, so the two sets can differ and nothing keeps
	 * them in step.
	 */
	private String Edition;

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	private String Date;

	public String getIsRecommend() {
		return IsRecommend;
	}

	public void setIsRecommend(String isRecommend) {
		IsRecommend = isRecommend;
	}

	private String IsRecommend;

	public TheMagazineBean getTheMagazine() {
		return TheMagazine;
	}

	public void setTheMagazine(TheMagazineBean theMagazine) {
		TheMagazine = theMagazine;
	}

	/**
	 * Null until it is set or parsed, so check it before dereferencing.
	 */
	private TheMagazineBean TheMagazine;

	public static class TheMagazineBean implements Serializable {
		public String getAbbreviation() {
			return Abbreviation;
		}

		public void setAbbreviation(String abbreviation) {
			Abbreviation = abbreviation;
		}

		public String getDescription() {
			return Description;
		}

		public void setDescription(String description) {
			Description = description;
		}

		public String getPeriod() {
			return Period;
		}

		public void setPeriod(String period) {
			Period = period;
		}

		public String getIsRecommend() {
			return IsRecommend;
		}

		public void setIsRecommend(String isRecommend) {
			IsRecommend = isRecommend;
		}

		public String getEdition() {
			return Edition;
		}

		public void setEdition(String edition) {
			Edition = edition;
		}

		public String getDate() {
			return Date;
		}

		public void setDate(String date) {
			Date = date;
		}

		private String Abbreviation;
		private String Description;
		private String Period;
		private String IsRecommend;
		private String Edition;
		private String Date;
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

		public String getPrice() {
			return Price;
		}

		public void setPrice(String price) {
			Price = price;
		}

		public String getId() {
			return Id;
		}

		public void setId(String id) {
			Id = id;
		}

		public String getTag() {
			return Tag;
		}

		public void setTag(String tag) {
			Tag = tag;
		}

		public String getPress() {
			return Press;
		}

		public void setPress(String press) {
			Press = press;
		}

		public List<TypesBean> getTypes() {
			return Types;
		}

		public void setTypes(List<TypesBean> types) {
			Types = types;
		}

		private String Name;

		/**
		 * One type tag of the magazine; TypeID is a string here, while MagazineType stores TypeID
		 * as an int, so comparing them needs a conversion.
		 */
		public static class TypesBean implements Serializable {
			public String getTypeID() {
				return TypeID;
			}

			public void setTypeID(String typeID) {
				TypeID = typeID;
			}

			public String getTypeName() {
				return TypeName;
			}

			public void setTypeName(String typeName) {
				TypeName = typeName;
			}

			private String TypeID;
			private String TypeName;


		}

		private String Cover;
		/**
		 * The price is text, so arithmetic needs parsing and a null check.
		 */
		private String Price;
		private String Id;
		private String Tag;
		private String Press;
		/**
		 * Null until it is set; there is no empty default.
		 */
		private List<TypesBean> Types;


	}


}

/*
 * Pairs a magazine type's numeric TypeID with its name, exposed both as public fields and through
 * accessors.
 */
package com.telnorel.zhg.reader.models;

public class MagazineType{
	/**
	 * Primitive int, so a missing id reads as 0.
	 */
	public int TypeID;
	public String TypeName;

	public int getTypeID() {
		return TypeID;
	}

	public void setTypeID(int typeID) {
		TypeID = typeID;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
}

// Stand-in for xUtils 2 (com.lidroid.xutils): written from this project's callers, not the library's source.
package com.lidroid.xutils.db.sqlite;

/**
 * A query on the table of one entity class, read by DbUtils.findFirst / findAll.
 */
public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;
	private int limit = -1;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = columnName + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition, or null for every row. */
	public WhereBuilder getWhere() {
		return where;
	}

	/** The ORDER BY term, or null. */
	public String getOrderBy() {
		return orderBy;
	}

	/** The row limit, or -1 for none. */
	public int getLimit() {
		return limit;
	}
}

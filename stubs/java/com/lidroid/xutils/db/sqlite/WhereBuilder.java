// Stand-in for xUtils 2 (com.lidroid.xutils): written from this project's callers, not the library's source.
package com.lidroid.xutils.db.sqlite;

/**
 * One condition "column op ?" with its value as a bound argument; a null value makes
 * "column IS NULL" for "=" and "column IS NOT NULL" otherwise.
 */
public class WhereBuilder {

	private final String clause;
	private final String[] args;

	private WhereBuilder(String clause, String[] args) {
		this.clause = clause;
		this.args = args;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		if (value == null) {
			return new WhereBuilder(columnName + ("=".equals(op) ? " IS NULL" : " IS NOT NULL"), new String[0]);
		}
		// The value is bound as an argument here, while xUtils 2 writes it into the SQL text.
		return new WhereBuilder(columnName + " " + op + " ?", new String[] { String.valueOf(value) });
	}

	public String getClause() {
		return clause;
	}

	public String[] getArgs() {
		return args;
	}
}

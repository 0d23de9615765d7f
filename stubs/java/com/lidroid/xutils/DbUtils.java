// Stand-in for xUtils 2 (com.lidroid.xutils): written from this project's callers, not the library's source.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A small ORM over one SQLite database file. An entity class is stored in the table named by its
 * {@code @Table} (else its class name with "." as "_"), one column per non-static, non-transient
 * field of a String, number or boolean type, named by {@code @Column} or else the field name. The
 * key is the {@code @Id} field, else the field named "id" or "_id"; an int or long key is filled in
 * by SQLite. A table is made the first time its class is used.
 */
public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final String TAG = "DbUtils";

	private final SQLiteDatabase database;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();
	private boolean allowTransaction = false;
	private boolean debug = false;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens (or makes) the database dbName in the app's database folder. When an existing file has
	 * another version, listener (if any) is told before the new version is written.
	 */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		// A new DbUtils, with its own empty checkedTables, is made on every call here, whereas
		// xUtils 2 keeps one instance per database name and hands back the same one.
		DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			// With no listener this stub leaves the old tables as they are, unlike xUtils 2, which
			// drops every table on a version change when no listener is given.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	/** When true, every write runs in its own transaction. */
	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	/** When true, the SQL of each query is logged. */
	public void configDebug(boolean debug) {
		this.debug = debug;
	}

	public void save(Object entity) throws DbException {
		insert(entity);
	}

	/**
	 * Saves entity and sets its int or long key field to the new row's id.
	 */
	public boolean saveBindingId(Object entity) throws DbException {
		long rowId = insert(entity);
		Field id = idField(entity.getClass());
		if (isAutoId(id)) {
			setValue(entity, id, rowId);
		}
		return true;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		// An empty list comes back here when the table is new, because ensureTable makes it first;
		// xUtils 2 returns null from findAll for a table that does not exist yet.
		return query(selector, selector.getLimit());
	}

	/**
	 * Deletes the rows of entityType's table that match where (all rows for null).
	 */
	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		String table = tableName(entityType);
		ensureTable(entityType);
		beginWrite();
		try {
			database.delete(quote(table), where == null ? null : where.getClause(),
					where == null ? null : where.getArgs());
			endWrite(true);
		} catch (SQLException e) {
			endWrite(false);
			throw new DbException(e);
		}
	}

	private long insert(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		ensureTable(type);
		Field id = idField(type);
		ContentValues values = new ContentValues();
		for (Field field : columnFields(type)) {
			Object value = getValue(entity, field);
			if (field.equals(id) && isAutoId(id) && ((Number) value).longValue() == 0) {
				continue;
			}
			putValue(values, columnName(field), value);
		}
		beginWrite();
		try {
			long rowId = database.insertOrThrow(quote(tableName(type)), null, values);
			endWrite(true);
			return rowId;
		} catch (SQLException e) {
			endWrite(false);
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, int limit) throws DbException {
		Class<?> type = selector.getEntityType();
		ensureTable(type);
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(tableName(type)));
		String[] args = null;
		if (selector.getWhere() != null) {
			sql.append(" WHERE ").append(selector.getWhere().getClause());
			args = selector.getWhere().getArgs();
		}
		if (selector.getOrderBy() != null) {
			sql.append(" ORDER BY ").append(selector.getOrderBy());
		}
		if (limit >= 0) {
			sql.append(" LIMIT ").append(limit);
		}
		if (debug) {
			Log.d(TAG, sql.toString());
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql.toString(), args);
			List<Field> fields = columnFields(type);
			while (cursor.moveToNext()) {
				Object entity = newInstance(type);
				for (Field field : fields) {
					int index = cursor.getColumnIndex(columnName(field));
					if (index >= 0 && !cursor.isNull(index)) {
						setValue(entity, field, readValue(cursor, index, field.getType()));
					}
				}
				list.add((T) entity);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private void ensureTable(Class<?> type) throws DbException {
		if (checkedTables.contains(type)) {
			return;
		}
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type))).append(" (");
		List<Field> fields = columnFields(type);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i == 0 ? "" : ", ").append(quote(columnName(field))).append(' ').append(sqlType(field.getType()));
			if (field.equals(id)) {
				sql.append(isAutoId(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		if (debug) {
			Log.d(TAG, sql.toString());
		}
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		checkedTables.add(type);
	}

	private void beginWrite() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void endWrite(boolean success) {
		if (allowTransaction) {
			if (success) {
				database.setTransactionSuccessful();
			}
			database.endTransaction();
		}
	}

	private static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getName().replace('.', '_');
	}

	private static String columnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null ? column.column() : field.getName();
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static List<Field> columnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && sqlType(field.getType()) != null) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) throws DbException {
		Field byName = null;
		for (Field field : columnFields(type)) {
			if (field.getAnnotation(Id.class) != null) {
				return field;
			}
			if (byName == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
				byName = field;
			}
		}
		if (byName == null) {
			throw new DbException("no id field in " + type.getName());
		}
		return byName;
	}

	private static boolean isAutoId(Field id) {
		Class<?> t = id.getType();
		return t == int.class || t == long.class || t == Integer.class || t == Long.class;
	}

	/** The column type of a field type, or null when such a field is not stored. */
	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == long.class || t == short.class || t == boolean.class || t == Integer.class
				|| t == Long.class || t == Short.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		// Fields of other types, such as Date, byte[], byte or char, are left out of the table in
		// this stub, whereas xUtils 2 converts them into columns.
		return null;
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof String) {
			values.put(column, (String) value);
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(column, ((Number) value).doubleValue());
		} else {
			values.put(column, ((Number) value).longValue());
		}
	}

	private static Object readValue(Cursor cursor, int index, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(index);
		} else if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		} else if (t == short.class || t == Short.class) {
			return cursor.getShort(index);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getDouble(index);
	}

	private static Object getValue(Object entity, Field field) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Sets a field; a long row id is narrowed for an int field. */
	private static void setValue(Object entity, Field field, Object value) throws DbException {
		try {
			if ((field.getType() == int.class || field.getType() == Integer.class) && value instanceof Long) {
				value = ((Long) value).intValue();
			}
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static Object newInstance(Class<?> type) throws DbException {
		try {
			java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new DbException(e);
		}
	}
}

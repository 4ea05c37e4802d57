/*
 * Part of the ActiveAndroid stand-in (see ActiveAndroid.java): the table of a model class and its
 * columns, one per @Column field of the class and its superclasses, named exactly as the field.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
	static final String ID = "Id";
	private static final Map<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

	private final Class<? extends Model> type;
	private final String name;
	private final List<Field> columns = new ArrayList<Field>();

	private TableInfo(Class<? extends Model> type) {
		this.type = type;
		// A model class without @Table fails here, whereas ActiveAndroid falls back to the class's
		// simple name.
		this.name = type.getAnnotation(Table.class).name();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					columns.add(field);
				}
			}
		}
	}

	public static synchronized TableInfo of(Class<? extends Model> type) {
		TableInfo info = CACHE.get(type);
		if (info == null) {
			info = new TableInfo(type);
			CACHE.put(type, info);
		}
		return info;
	}

	public String getName() {
		return name;
	}

	String getCreateSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
				.append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns) {
			Class<?> t = field.getType();
			String sqlType = (t == float.class || t == double.class || t == Float.class || t == Double.class) ? "REAL"
					: (t == String.class ? "TEXT" : "INTEGER");
			sql.append(", ").append(field.getName()).append(' ').append(sqlType);
		}
		return sql.append(')').toString();
	}

	ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns) {
				Object value = field.get(model);
				String key = field.getName();
				if (value == null) {
					values.putNull(key);
				} else if (value instanceof Boolean) {
					values.put(key, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Float || value instanceof Double) {
					values.put(key, ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(key, ((Number) value).longValue());
				} else {
					// Any other value, including a related Model or a Date, is stored as its
					// toString text, whereas ActiveAndroid stores a related model's id and applies
					// type serializers.
					values.put(key, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	public <T extends Model> T fromCursor(Cursor cursor) {
		try {
			T model = (T) type.getDeclaredConstructor().newInstance();
			model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
			for (Field field : columns) {
				int index = cursor.getColumnIndexOrThrow(field.getName());
				Class<?> t = field.getType();
				if (cursor.isNull(index) && !t.isPrimitive()) {
					field.set(model, null);
				} else if (t == int.class || t == Integer.class) {
					field.set(model, cursor.getInt(index));
				} else if (t == long.class || t == Long.class) {
					field.set(model, cursor.getLong(index));
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(model, cursor.getInt(index) != 0);
				} else if (t == float.class || t == Float.class) {
					field.set(model, cursor.getFloat(index));
				} else if (t == double.class || t == Double.class) {
					field.set(model, cursor.getDouble(index));
				} else {
					field.set(model, cursor.getString(index));
				}
			}
			return model;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

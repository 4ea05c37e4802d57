/*
 * Stand-in for ActiveAndroid's From (see com/activeandroid/ActiveAndroid.java): the rows of one
 * table matching every where clause given, each value bound as a parameter.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
	private final TableInfo tableInfo;
	private final List<String> clauses = new ArrayList<String>();
	private final List<Object> args = new ArrayList<Object>();

	From(Class<? extends Model> table) {
		tableInfo = TableInfo.of(table);
	}

	public From where(String clause, Object... values) {
		clauses.add("(" + clause + ")");
		args.addAll(Arrays.asList(values));
		return this;
	}

	public <T extends Model> List<T> execute() {
		List<T> result = new ArrayList<T>();
		Cursor cursor = query("*");
		try {
			while (cursor.moveToNext()) {
				// Each row becomes a new instance, whereas ActiveAndroid reuses the entity it has
				// cached for that id.
				result.add(tableInfo.<T>fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	public boolean exists() {
		Cursor cursor = query("1");
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private Cursor query(String what) {
		StringBuilder sql = new StringBuilder("SELECT ").append(what).append(" FROM ").append(tableInfo.getName());
		Queries.appendWhere(sql, clauses);
		return ActiveAndroid.getDatabase(tableInfo).rawQuery(sql.toString(), Queries.toArgs(args));
	}
}

/*
 * Stand-in for ActiveAndroid's Update (see com/activeandroid/ActiveAndroid.java): one UPDATE of a
 * table, each value bound as a parameter.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Update {
	private final TableInfo tableInfo;
	private String set;
	private final List<String> clauses = new ArrayList<String>();
	private final List<Object> args = new ArrayList<Object>();

	public Update(Class<? extends Model> table) {
		tableInfo = TableInfo.of(table);
	}

	/**
	 * Returns this Update rather than ActiveAndroid's separate Set object, so where and execute
	 * are called on it directly.
	 */
	public Update set(String set, Object... values) {
		this.set = set;
		args.addAll(0, Arrays.asList(values));
		return this;
	}

	public Update where(String clause, Object... values) {
		clauses.add("(" + clause + ")");
		args.addAll(Arrays.asList(values));
		return this;
	}

	public void execute() {
		StringBuilder sql = new StringBuilder("UPDATE ").append(tableInfo.getName()).append(" SET ").append(set);
		Queries.appendWhere(sql, clauses);
		ActiveAndroid.getDatabase(tableInfo).execSQL(sql.toString(), (Object[]) Queries.toArgs(args));
	}
}

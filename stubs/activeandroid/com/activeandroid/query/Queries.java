/*
 * Part of the ActiveAndroid stand-in (see com/activeandroid/ActiveAndroid.java): where clauses
 * and their bound values.
 */
package com.activeandroid.query;

import java.util.List;

final class Queries {
	private Queries() {
	}

	static void appendWhere(StringBuilder sql, List<String> clauses) {
		for (int i = 0; i < clauses.size(); i++) {
			sql.append(i == 0 ? " WHERE " : " AND ").append(clauses.get(i));
		}
	}

	/** Values as SQLite binds them: booleans as 1 or 0, everything else as text. */
	static String[] toArgs(List<Object> args) {
		String[] result = new String[args.size()];
		for (int i = 0; i < result.length; i++) {
			Object arg = args.get(i);
			result[i] = arg instanceof Boolean ? (((Boolean) arg) ? "1" : "0") : String.valueOf(arg);
		}
		return result;
	}
}

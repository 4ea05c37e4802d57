/*
 * Stand-in for the ActiveAndroid ORM, which no package registry serves. It keeps only the members
 * the app calls and stores entities in real SQLite through android.database.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
	private static SQLiteDatabase database;
	private static final Set<String> createdTables = new HashSet<String>();

	private ActiveAndroid() {
	}

	/** Opens (or creates) the configured database; a database opened before is closed first. */
	public static synchronized void initialize(Configuration configuration) {
		dispose();
		database = configuration.getContext().openOrCreateDatabase(configuration.getDatabaseName(), 0, null);
		database.setVersion(configuration.getDatabaseVersion());
	}

	public static synchronized void dispose() {
		if (database != null) {
			database.close();
			database = null;
		}
		createdTables.clear();
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}

	static synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			throw new IllegalStateException("ActiveAndroid.initialize has not been called");
		}
		return database;
	}

	/** The database with the table of this model class, created when the class is first used. */
	public static synchronized SQLiteDatabase getDatabase(TableInfo tableInfo) {
		SQLiteDatabase db = getDatabase();
		if (createdTables.add(tableInfo.getName())) {
			db.execSQL(tableInfo.getCreateSql());
		}
		return db;
	}
}

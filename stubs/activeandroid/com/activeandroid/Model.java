/*
 * Stand-in for ActiveAndroid's Model (see ActiveAndroid.java): an entity stored as one table row.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
	private Long mId;

	public final Long getId() {
		return mId;
	}

	final void setId(Long id) {
		mId = id;
	}

	/** Inserts this entity as a new row, or updates its own row once it has one. */
	public final Long save() {
		TableInfo info = TableInfo.of(getClass());
		SQLiteDatabase db = ActiveAndroid.getDatabase(info);
		if (mId == null) {
			mId = db.insert(info.getName(), null, info.toValues(this));
		} else {
			db.update(info.getName(), info.toValues(this), TableInfo.ID + "=?", new String[] { String.valueOf(mId) });
		}
		return mId;
	}
}

/*
 * Stand-in for ActiveAndroid's Configuration (see ActiveAndroid.java): database name and version.
 */
package com.activeandroid;

import android.content.Context;

public final class Configuration {
	private final Context context;
	private final String databaseName;
	private final int databaseVersion;

	private Configuration(Context context, String databaseName, int databaseVersion) {
		this.context = context;
		this.databaseName = databaseName;
		this.databaseVersion = databaseVersion;
	}

	public Context getContext() {
		return context;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public int getDatabaseVersion() {
		return databaseVersion;
	}

	public static class Builder {
		private final Context context;
		private String databaseName = "Application.db";
		private int databaseVersion = 1;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder setDatabaseName(String databaseName) {
			this.databaseName = databaseName;
			return this;
		}

		public Builder setDatabaseVersion(int databaseVersion) {
			this.databaseVersion = databaseVersion;
			return this;
		}

		/**
		 * Ignores manifest meta-data, unlike ActiveAndroid, whose builder reads AA_DB_NAME and
		 * AA_DB_VERSION there when they are unset.
		 */
		public Configuration create() {
			return new Configuration(context, databaseName, databaseVersion);
		}
	}
}

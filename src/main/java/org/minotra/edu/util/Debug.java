/*
 * Writes a debug log tagged with the class's simple name, only when BuildConfig.DEBUG is true.
 */
package org.minotra.edu.util;

import android.util.Log;

import org.minotra.edu.android.BuildConfig;

/**
 * 调试日志，仅调试版输出
 */
public class Debug {
	public static void log(Class<?> clazz, String message) {
		if (BuildConfig.DEBUG) {
			Log.d(clazz.getSimpleName(), message);
		}
	}
}

/*
 * Static helpers that show a short or long toast from either a string or a string resource id. The
 * int overloads resolve the id with context.getString, and all four methods pass through
 * showToast.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 用于展示Toast的工具类
 */
public class ToastDisplay {
	public static void showShortToast(Context context, String resString) {
		showToast(context, resString, Toast.LENGTH_SHORT);
	}
	
	public static void showLongToast(Context context, String resString) {
		showToast(context, resString, Toast.LENGTH_LONG);
	}
	
	public static void showShortToast(Context context, int resString) {
		showToast(context, context.getString(resString), Toast.LENGTH_SHORT);
	}
	
	public static void showLongToast(Context context, int resString) {
		showToast(context, context.getString(resString), Toast.LENGTH_LONG);
	}
	
	private static void showToast(Context context, String resString, int length) {
		// A new Toast is created on every call and shown at once.
		Toast.makeText(context, resString, length).show();
	}
}

/*
 * Wraps two SharedPreferences files. user_info holds string values for the logged-in user and can
 * be wiped in one call; app_status holds only the guide-seen flag, so wiping user data does not
 * show the guide again. SplashActivity reads both to pick the first screen.
 */
package org.minotra.edu.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 用户信息保存在 user_info 中，退出登录时整体清空；引导页是否看过另存于 app_status，不随退出清空
 */
public class SharedPreferenceUtil {
	private static final String USER_INFO = "user_info";
	private static final String APP_STATUS = "app_status";
	private static final String KEY_GUIDE_SHOWN = "guide_shown";

	private static SharedPreferences getUserInfo(Context context) {
		return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
	}

	/**
	 * 读取保存的值，没有时返回空字符串
	 */
	public static String getSPValue(Context context, String key) {
		// A missing key reads as "", so callers check with TextUtils.isEmpty rather than against
		// null.
		return getUserInfo(context).getString(key, "");
	}

	public static void saveSPValue(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk before the call returns.
		getUserInfo(context).edit().putString(key, value).commit();
	}

	public static void saveSPValue(Context context, Map<String, String> keyValueMap) {
		// All pairs go through one editor and one commit, so the whole map is stored in a single
		// write.
		SharedPreferences.Editor editor = getUserInfo(context).edit();
		for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public static void clearSPValue(Context context) {
		// Only user_info is cleared; the guide flag in app_status stays set.
		getUserInfo(context).edit().clear().commit();
	}

	/**
	 * 记录引导页已看过
	 */
	public static void saveAppStatus(Context context) {
		// The flag is only ever set to true; no method here resets it.
		context.getSharedPreferences(APP_STATUS, Context.MODE_PRIVATE).edit().putBoolean(KEY_GUIDE_SHOWN, true).commit();
	}

	/**
	 * 引导页是否已看过
	 */
	public static boolean getAppStatus(Context context) {
		// A missing flag reads as false, which SplashActivity treats as a first run.
		return context.getSharedPreferences(APP_STATUS, Context.MODE_PRIVATE).getBoolean(KEY_GUIDE_SHOWN, false);
	}
}

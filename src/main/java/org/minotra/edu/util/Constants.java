/*
 * Shared constants and static helpers: MD5 hashing, server date reformatting, the current date, a
 * network check, file copy, saving and loading serialized objects in private storage, and showing
 * a server error message. The date helpers all go through reformat, which tries several input
 * patterns in turn.
 */
package org.minotra.edu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.minotra.edu.widget.ToastDisplay;

/**
 * 常量与通用工具方法
 */
public class Constants {

	/** 图片缓存目录（外部存储下） */
	public static final String PHOTO_CACHE_DIR = "jingRuiEdu" + File.separator + "cache";
	/** 购物车缓存文件 */
	public static final String MINE_SHOP_CAR_FILE_CACHE = "mine_shop_car_cache";
	/** 待提交订单缓存文件 */
	public static final String WAIT_SUBMIT_ORDER_FILE_CACHE = "wait_submit_order_cache";

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * MD5 摘要，32 位小写十六进制
	 */
	public static String encodeMD5(String text) {
		try {
			// The text is hashed as UTF-8 bytes, so the same string gives the same digest on every
			// device.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and formatting with %02x gives two lowercase hex digits per
				// byte (15 becomes "0f"), so 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions are wrapped, so callers do not need a try block.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 服务器日期格式化为 yyyy-MM-dd
	 */
	public static String formatDate(String date) {
		return reformat(date, DATE_FORMAT);
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getNowFormatDate() {
		// A new SimpleDateFormat is made on every call because the class is not thread-safe; it
		// uses the default locale and time zone.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowFormatDateBySe() {
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
	}

	/**
	 * 服务器时间格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowFormatDateBySe(String date) {
		return reformat(date, DATE_TIME_FORMAT);
	}

	/**
	 * 服务器日期可带 T 分隔符或不带时间；无法解析时原样返回
	 */
	private static String reformat(String date, String pattern) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		// Replacing T lets ISO-style values such as yyyy-MM-ddTHH:mm:ss match the space-separated
		// patterns below.
		String text = date.replace('T', ' ');
		// Order matters: SimpleDateFormat.parse ignores trailing text, so trying the date-only
		// pattern first would match full timestamps and lose their time. Longest first means a
		// value with hours and minutes but no seconds fails the first pattern and matches the
		// second.
		for (String source : new String[] { DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm", DATE_FORMAT }) {
			try {
				return new SimpleDateFormat(pattern).format(new SimpleDateFormat(source).parse(text));
			} catch (ParseException e) {
				// 尝试下一种格式
			}
		}
		// The original string comes back, not the T-replaced one, when no pattern fits.
		return date;
	}

	/**
	 * 当前年份和月份：[0] 年，[1] 月（1-12）
	 */
	public static String[] getYearAndMonth() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. The month is not zero-padded, so March gives
		// "3".
		return new String[] { String.valueOf(calendar.get(Calendar.YEAR)),
				String.valueOf(calendar.get(Calendar.MONTH) + 1) };
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetStatesNormal(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 复制文件，目标目录不存在时创建
	 */
	public static boolean copyFile(String fromPath, String toPath) {
		File to = new File(toPath);
		// Missing parent directories are created; any IO failure returns false after logging.
		to.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(to)) {
			// The file is copied in 1024-byte chunks; only len bytes are written on each pass, so
			// the last, shorter read is not padded.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取应用私有文件中保存的对象，不存在或读取失败时返回 null
	 */
	public static Object readSerializable(String fileName, Context context) {
		// Any failure, such as a missing file, a changed class or corrupt data, returns null, so
		// callers cannot tell an empty cache from a read error.
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 把对象保存到应用私有文件
	 */
	public static boolean saveSerializable(Object object, String fileName, Context context) {
		// MODE_PRIVATE replaces any existing file of the same name rather than appending to it.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 提示接口返回的错误信息：主服务在 result.ErrorMsg，商城服务在 ErrorMsg
	 */
	public static void disposeErrorMsg(Context context, JSONObject jsonObject) {
		// getJSONObject gives null when result is absent, which selects the top-level ErrorMsg.
		JSONObject result = jsonObject.getJSONObject("result");
		String errorMsg = result != null ? result.getString("ErrorMsg") : jsonObject.getString("ErrorMsg");
		// A missing or empty message shows no toast.
		if (!TextUtils.isEmpty(errorMsg)) {
			ToastDisplay.showShortToast(context, errorMsg);
		}
	}
}

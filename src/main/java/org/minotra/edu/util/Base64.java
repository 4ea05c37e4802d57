/*
 * Encodes bytes as Base64 with no line breaks, via android.util.Base64.
 */
package org.minotra.edu.util;

/**
 * Base64 编码（不换行），用于上传图片
 */
public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

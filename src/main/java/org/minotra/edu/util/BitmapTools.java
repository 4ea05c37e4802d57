/*
 * Image helpers for the photo flow: a bottom-anchored choice dialog, EXIF rotation fixing,
 * downsampled decoding and JPEG saving. rotateImageView writes its result through saveBitmap,
 * overwriting the source file.
 */
package org.minotra.edu.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.minotra.edu.android.R;

/**
 * 图片处理与选图对话框
 */
public class BitmapTools {

	/** 压缩后图片的最大边长 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 底部弹出的选择对话框，每项一行，点击后关闭对话框并执行该项动作
	 */
	public static Dialog createCustomDialog(Context context, List<DialogItem> items, int style) {
		// The style argument is passed straight to Dialog, so it controls the window theme and
		// animation.
		final Dialog dialog = new Dialog(context, style);
		// The context must be an Activity, because its layout inflater is used; any other Context
		// throws ClassCastException here.
		LinearLayout layout = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
		for (final DialogItem item : items) {
			// Inflating with the parent and false keeps the item layout's own layout params while
			// leaving the attach to addView below. Each item layout must contain a popup_text
			// TextView.
			View view = ((Activity) context).getLayoutInflater().inflate(item.getViewId(), layout, false);
			((TextView) view.findViewById(R.id.popup_text)).setText(item.getTextId());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the item's action runs, so an action that opens
					// another screen or dialog is not covered by this one.
					dialog.dismiss();
					item.onClick();
				}
			});
			layout.addView(view);
		}
		dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Bottom gravity and full width make the dialog sit along the bottom edge like a sheet.
		params.gravity = Gravity.BOTTOM;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * 按照片的 EXIF 方向把图片转正并覆盖原文件。照片不存在时返回 false
	 */
	public static boolean rotateImageView(String path) {
		// Only a null path or a missing file returns false; every later outcome, including a
		// failed read or write, still returns true.
		if (path == null || !new File(path).exists()) {
			return false;
		}
		int degree = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (degree != 0) {
			// The full-resolution image is decoded so the rotated copy keeps its size, which can
			// use a lot of memory for large photos.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				// The rotated bitmap overwrites the original file as JPEG at quality 80. Passing
				// true turns on filtering while rotating.
				saveBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), path);
			}
		}
		return true;
	}

	/**
	 * 按最大边长缩小采样读取图片；读取失败返回 null
	 */
	public static Bitmap compressBitmapByPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the width and height, without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size doubles until the longer side fits MAX_SIDE. For a 3000x2000 image,
		// 3000/1 and 3000/2 are both over 1024, but 3000/4 = 750 is not, so sampleSize is 4 and
		// the result is about 750x500. If the bounds read fails, outWidth is -1 and the loop never
		// runs.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		// A fresh Options object is needed so that inJustDecodeBounds is false and real pixels are
		// decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 以 JPEG 保存图片；图片为 null 时不写
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		// Missing parent directories are created so the stream can open.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 80 on a 0–100 scale; the format is always JPEG, whatever the file extension.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

/*
 * Lazily created singleton that wraps the shared ImageLoader with one fixed set of display
 * options. Both display overloads pass the same options, so every image is cached in memory and on
 * disk.
 */
package org.minotra.edu.net;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 图片加载，使用 App 中配置好的 ImageLoader，内存和磁盘缓存
 */
public class ImageLoadManager {
	/**
	 * Created on the first getInstance call; synchronized on the class so concurrent first calls
	 * still create only one instance.
	 */
	private static ImageLoadManager instance;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	private ImageLoadManager() {
		// ImageLoader must be initialised with a configuration before displayImage is first
		// called, or the library throws.
		imageLoader = ImageLoader.getInstance();
		// cacheOnDisc writes to the disk cache set in that configuration; the options are built
		// once and shared by every call.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	public static synchronized ImageLoadManager getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoadManager();
		}
		return instance;
	}

	public void display(String uri, ImageView imageView) {
		imageLoader.displayImage(uri, imageView, options);
	}

	public void display(String uri, ImageView imageView, ImageLoadingListener listener) {
		imageLoader.displayImage(uri, imageView, options, listener);
	}
}

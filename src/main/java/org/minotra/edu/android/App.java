/*
 * Keeps the logged-in student's session values for the whole process and sets up the shared image
 * loader at startup. onCreate configures the ImageLoader singleton before any activity can use it,
 * and onTerminate releases the ActiveAndroid database. Each getter reads lazily: a field that is
 * null or empty is filled from SharedPreferenceUtil under a fixed key and then kept in memory. The
 * setters change only the in-memory copy and never write back to preferences.
 */
package org.minotra.edu.android;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;

import org.minotra.edu.util.Constants;
import org.minotra.edu.util.SharedPreferenceUtil;

public class App extends Application {
	/**
	 * Cached copy of the "OnlineId" preference; null or empty means it still has to be read.
	 */
	private String sessionId;
	private String studentId;
	private String studentNum;

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		//关闭数据库
		ActiveAndroid.dispose();
	}

	public String getStudentId() {
		// An empty cache sends every call back to preferences, so if the stored value is empty
		// too, each later call reads again.
		if (TextUtils.isEmpty(studentId)) {
			studentId = SharedPreferenceUtil.getSPValue(this,
					"StudentId");
		}
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getSessionId() {
		if (TextUtils.isEmpty(sessionId)) {
			sessionId = SharedPreferenceUtil.getSPValue(this,
					"OnlineId");
		}
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getStudentNum() {
		if (TextUtils.isEmpty(studentNum)) {
			studentNum = SharedPreferenceUtil.getSPValue(this,
					"StudentNumber");
		}
		return studentNum;
	}

	public void setStudentNum(String studentNum) {
		this.studentNum = studentNum;
	}

	/**
	 * 初始化 ImageLoader
	 * @param context
     */
	public static void initImageLoader(Context context) {
		// Images are cached on disc under this external-storage folder with no size limit, apart
		// from the bounded memory cache below.
		String dir = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + Constants.PHOTO_CACHE_DIR;
		File rootDir = new File(dir);
		// Loader threads run two steps below normal priority, the most recently queued request is
		// served first (LIFO), only one decoded size per image is kept in memory, and the memory
		// cache is capped at 6 * 1024 * 1024 = 6,291,456 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(6 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(rootDir)).writeDebugLogs()
				.build();
		// Silences the library's internal logging through its L utility.
		L.disableLogging();

		// Because the loader is a process-wide singleton, this configuration applies to every
		// later ImageLoader.getInstance() caller.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
}

/*
 * Application-wide setup run once in onCreate: the application context goes into a static field,
 * the private "appstore" SharedPreferences file is opened, and the image loader singleton is
 * initialized. The static put and get helpers all read and write that one preferences file and
 * lock on it. These helpers need onCreate to have run first, because synchronizing on a null
 * mSharedPreferences throws NullPointerException. Also holds two shared image display option sets
 * and a listener that fades an image in the first time its URI is shown.
 */
package com.qualatec.headportrait;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {

	public static Context context;
	private static DisplayMetrics metrics = new DisplayMetrics();
	private static SharedPreferences mSharedPreferences;
	public static HashMap<String, String> key_url = new HashMap<String, String>();
	
	/**
	 * ARGB_8888 uses four bytes per pixel, so a cached 1000 x 1000 image takes about 4 MB of
	 * memory; with ImageScaleType.NONE images are not scaled down on decode.
	 */
	public static  DisplayImageOptions preview_options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.NONE)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.build();
	
	/**
	 * Same settings as preview_options, kept as a separate object.
	 */
	public static DisplayImageOptions icon_options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.NONE)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.build();

	public void onCreate() {
		super.onCreate();
		initApplicationData();
		initImageLoader(this);
	};

	private void initApplicationData() {
	    context = this;
	    mSharedPreferences = getSharedPreferences("appstore", Context.MODE_PRIVATE);
	    
	}

	public static String getDatabasePath() {
		// Uses the static context, so it works only after onCreate has set it.
		return context.getDatabasePath("help.tv").getAbsolutePath();
	}

	public synchronized static void put(String key, String value) {
		synchronized (mSharedPreferences) {
			// commit writes to disk before returning; its boolean result is ignored. Some put
			// overloads are also synchronized on the class, the others lock only on the
			// preferences object.
			mSharedPreferences.edit().putString(key, value).commit();
		}
	}

	public synchronized static void put(String key, boolean value) {
		synchronized (mSharedPreferences) {
			mSharedPreferences.edit().putBoolean(key, value).commit();
		}
	}

	public static void put(String key, long value) {
		synchronized (mSharedPreferences) {
			mSharedPreferences.edit().putLong(key, value).commit();
		}
	}

	public synchronized static void put(Map<String, String> map) {
		synchronized (mSharedPreferences) {
			// One editor and one commit, so all entries are written together; an empty map commits
			// no changes.
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			for (String key : map.keySet()) {
				mEditor.putString(key, map.get(key));
			}
			mEditor.commit();
		}
	}

	public static void put(String key, int value) {
		synchronized (mSharedPreferences) {
			mSharedPreferences.edit().putInt(key, value).commit();
		}
	}

	public static String getString(String key) {
		synchronized (mSharedPreferences) {
			// A missing key yields the empty string; getBoolean likewise yields false.
			return mSharedPreferences.getString(key,"");
		}
	}

	public static boolean getBoolean(String key) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.getBoolean(key, false);
		}
	}

	public static long getLong(String key, long defaultVaule) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.getLong(key, defaultVaule);
		}
	}

	public static int getInt(String key, int defaultVaule) {
		synchronized (mSharedPreferences) {
			return mSharedPreferences.getInt(key, defaultVaule);
		}
	}
	

	
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)//后进先出
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance: each URI fades in only once per
		 * process, however many listeners display it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		/**
		 * Fade length in milliseconds, replaced by the value passed to the second constructor.
		 */
		int duration = 500;
		public AnimateFirstDisplayListener() {
		}
		public AnimateFirstDisplayListener(int duration) {
			this.duration = duration;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap neither fades nor records the URI, so a later successful load of the
			// same URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, duration);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}

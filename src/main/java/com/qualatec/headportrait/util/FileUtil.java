package com.qualatec.headportrait.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * The album is the app's external pictures folder; the temporary files live in the external
 * cache, so the album lists saved pictures only.
 */
public class FileUtil {

	public static File getTmpImageFile(Context context) {
		return new File(context.getExternalCacheDir(), "capture.jpg");
	}

	public static File getTmpResultImageFile(Context context) {
		return new File(context.getExternalCacheDir(), "result.png");
	}

	public static File getTmpShareImageFile(Context context) {
		return new File(context.getExternalCacheDir(), "share.png");
	}

	/** 相册中新的图片，以时间命名 */
	public static File getOutSaveImageFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".png");
	}

	public static File[] getOutSaveImageFiles(Context context) {
		File[] files = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		if (files != null) {
			Arrays.sort(files);
		}
		return files;
	}
}

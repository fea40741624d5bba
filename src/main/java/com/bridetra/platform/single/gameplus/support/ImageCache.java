/*
 * Caches downloaded images on disk under AppUtil.cacheDir in the imageCacheName folder, naming
 * each file by the decimal hashCode of its URL. cacheImage starts a background download for a URL.
 * loadCachedBitmap maps the URL to the same path and decodes it through loadBitmap, which shrinks
 * larger files more.
 */
package com.bridetra.platform.single.gameplus.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.DKStringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageCache {

	private static ImageCache instance;

	private ImageCache() {
		// Creates the cache folder if AppUtil.cacheDir is already set; the returned File is
		// discarded.
		getCacheDir();
	}

	public static ImageCache getInstance() {

		if (null == instance) {
			instance = new ImageCache();
		}
		return instance;
	}

	private File getCacheDir() {

		if (AppUtil.cacheDir == null) {
			return null;
		}
		File cache = AppUtil.cacheDir;
		cache = new File(cache.getAbsolutePath(), AppUtil.imageCacheName);
		if (!cache.exists()) {
			cache.mkdirs();
		}
		return cache;
	}

	public Bitmap loadBitmap(String path) {
		if (DKStringUtil.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		File iconFile = new File(path);
		// A missing file yields null, and so does a failed decode or read.
		if (iconFile.exists()) {
			// The sample size grows with file size: a 50 KB file falls under 120 KB and gets
			// inSampleSize 3, while files of 480 KB or more get 16.
			if (iconFile.length() < 1024 * 30)
				options.inSampleSize = 2;
			else if (iconFile.length() < 1024 * 120)
				options.inSampleSize = 3;
			else if (iconFile.length() < 1024 * 240)
				options.inSampleSize = 6;
			else if (iconFile.length() < 1024 * 480)
				options.inSampleSize = 8;
			else {
				options.inSampleSize = 16;
			}
			// RGB_565 uses 2 bytes per pixel and drops alpha, halving memory compared with
			// ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			try (FileInputStream in = new FileInputStream(new File(path))) {
				bitmap = BitmapFactory.decodeStream(in, null,options);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void downloadFile(String url, String dir, String name) {
		// Each call starts its own thread; downloads are not pooled or limited.
		DownloadTask task = new DownloadTask(this, url, dir, name);
		Thread thread = new Thread(task);
		thread.start();
	}
	
	public void cacheImage(String url) {
		if (DKStringUtil.isEmpty(url)) {
			return;
		}
		
		String cachePathString = getCachePath();
		if (DKStringUtil.isEmpty(cachePathString)) {
			return;
		}

		// The file name must match what getCacheFilePath builds from the same URL, or
		// loadCachedBitmap will not find the file.
		downloadFile(url, cachePathString, url.hashCode() + "");
	}


	public String getCacheFilePath(String url) {
		if (DKStringUtil.isEmpty(url)) {
			return "";
		}
		return getCachePath() + "/" + url.hashCode();
	}
	
	public Bitmap loadCachedBitmap(String url) {
		if (DKStringUtil.isEmpty(url)) {
			return null;
		}
		
		return loadBitmap(getCacheFilePath(url));
	}
	
	/**
	 * Returns the same folder as getCacheDir, creating it if missing; it returns null when
	 * AppUtil.cacheDir is unset, which cacheImage treats as "do not cache".
	 */
	public String getCachePath() {
		if (AppUtil.cacheDir == null) {
			return null;
		}
		File cache = AppUtil.cacheDir;
		cache = new File(cache.getAbsolutePath(), AppUtil.imageCacheName);
		if (!cache.exists()) {
			cache.mkdirs();
		}

		return cache.getAbsolutePath();
	}
}

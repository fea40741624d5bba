/*
 * Static helpers. One reads a value under a key from a JSON config file in the app's assets and
 * turns an object value into a LogoConfig; the other checks whether a service with a given class
 * name is running.
 */
package com.bridetra.platform.single.util;

import android.app.ActivityManager;
import android.content.Context;

import com.bridetra.platform.single.core.PlatformController;
import com.bridetra.platform.single.item.LogoConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

public class AppUtil {
	public static File cacheDir;
	public static File externalDir;
	public static String imageCacheName = "imagecache";
	public static String configFileName = "dk_single_config.json";
	public static String configKey = "logo";

	/**
	 * The value under key in the JSON config file that the app's assets ship, an object as a
	 * LogoConfig; null when the file or the key is absent.
	 */
	public static Object readConfig(String fileName, String key) {
		Context context = PlatformController.getInstance().getAppContext();
		// With no app context yet, no assets can be read.
		if (context == null) {
			return null;
		}
		try (InputStream in = context.getAssets().open(fileName)) {
			// The \A delimiter makes the scanner return the whole file as one token.
			Object value = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).opt(key);
			// Values that are not objects, such as strings or numbers, come back as they are, and
			// a missing key gives null.
			if (!(value instanceof JSONObject)) {
				return value;
			}
			JSONObject logo = (JSONObject) value;
			// A missing logo_type or display_mode defaults to 1.
			return new LogoConfig(logo.optString("logo_time"), logo.optInt("logo_type", 1), logo.optInt("display_mode", 1));
		} catch (Exception e) {
			// A file that cannot be opened or parsed gives null.
			return null;
		}
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}

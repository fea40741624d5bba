package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file.
 */
public class PreferenceHelper {
	private static final String PREFS_NAME = "dk_single_sdk";
	private static PreferenceHelper instance;
	private final Context context;
	private final SharedPreferences prefs;

	private PreferenceHelper(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Bound to the application context of the last context given; a null context keeps the one
	 * bound before.
	 */
	public static synchronized PreferenceHelper getInstance(Context context) {
		// An activity context maps to its application context first, so switching activities does
		// not rebuild the instance.
		if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
			instance = new PreferenceHelper(context.getApplicationContext());
		}
		// Null if the very first call passes a null context.
		return instance;
	}

	public String getString(String key) {
		// A missing key reads as an empty string, never null.
		return prefs.getString(key, "");
	}

	public void saveString(String key, String value) {
		// apply writes to disk in the background; a read right after already sees the new value.
		prefs.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void saveBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void removeKey(String key) {
		prefs.edit().remove(key).apply();
	}

	/**
	 * The last order that a pay channel reported, which queryOrder asks the server about.
	 */
	public void saveLastOrder(String orderId, String payChannel, boolean success) {
		// One edit writes all three keys together, so they never come from different orders.
		prefs.edit().putString("last_order_id", orderId).putString("last_order_channel", payChannel)
				.putBoolean("last_order_success", success).apply();
	}
}

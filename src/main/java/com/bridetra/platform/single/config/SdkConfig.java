/*
 * Keeps one configuration per application. getInstance stores the caller's application context,
 * never the caller itself, and rebuilds the instance when a context from a different application
 * arrives.
 */
package com.bridetra.platform.single.config;

import android.content.Context;

/**
 * The SDK's configuration, bound to the application context.
 */
public class SdkConfig {
	private static SdkConfig instance;
	private final Context context;

	private SdkConfig(Context context) {
		this.context = context;
	}

	public static synchronized SdkConfig getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SdkConfig(context.getApplicationContext());
		}
		return instance;
	}
}

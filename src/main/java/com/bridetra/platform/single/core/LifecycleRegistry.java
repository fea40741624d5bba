package com.bridetra.platform.single.core;

import android.app.Application;

/**
 * 注册活动生命周期回调
 */
public class LifecycleRegistry {
	/**
	 * A single tracker instance is shared across all register calls.
	 */
	private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleTracker();
	static boolean registered;

	/**
	 * @param application 使用 application 实例
	 */
	public static void register(final Application application) {
		// The callbacks are registered once; a later call does nothing.
		if (registered) {
			return;
		}
		registered = true;
		application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	public static boolean isRegistered() {
		return registered;
	}
}

/*
 * Of all the lifecycle events, only destruction is acted on. The other callbacks are empty because
 * the interface requires every one of them to be implemented.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells SdkManager when an activity is destroyed, so the SDK's views on it go.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Runs for every destroyed activity, including activities the SDK never added a view to.
		SdkManager.getInstance().onActivityFinish(activity);
	}
}

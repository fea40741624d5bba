/*
 * Counts activity starts and stops to tell whether any of the app's activities is visible. It uses
 * that to keep PreventAddicteService running only while the app is in the foreground. Once
 * registered as lifecycle callbacks, every activity start launches the service unless it is
 * already running. A stop that brings the two counts level stops the service. The other callbacks
 * only call the empty logLifecycle.
 */
package com.bridetra.platform.single.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.Logger;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

	/**
	 * Both counters only ever grow, and the app counts as in the foreground while starts exceed
	 * stops. For example, 3 starts and 2 stops means one visible activity.
	 */
	private int startedCount;
	private int stoppedCount;

	private void logLifecycle(Activity activity, String event) {
	}

	public boolean isAppInForeground() {
		Logger.getLogger("dkplatform").info("程序在前台吗？" + (this.startedCount > this.stoppedCount));
		return this.startedCount > this.stoppedCount;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		logLifecycle(activity, "onActivityCreated");

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		logLifecycle(activity, "onActivityDestroyed");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		logLifecycle(activity, "onActivityPaused");

	}

	@Override
	public void onActivityResumed(Activity activity) {
		logLifecycle(activity, "onActivityResumed");

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		logLifecycle(activity, "onActivitySaveInstanceState");

	}

	@Override
	public void onActivityStarted(Activity activity) {
		this.startedCount++;
		logLifecycle(activity, "onActivityStarted");

		// This check avoids startAddicteService, which would otherwise stop and restart a running
		// service on every activity switch.
		if (AppUtil.isServiceRunning(activity, PreventAddicteService.class.getName())) {
			return;
		}
		AddicteServiceManager.getInstance().startAddicteService(activity);

	}

	@Override
	public void onActivityStopped(Activity activity) {
		this.stoppedCount++;
		logLifecycle(activity, "onActivityStopped");

		// Android starts the next activity before it stops the previous one. During a switch,
		// starts therefore stay ahead of stops and the service keeps running.
		if (isAppInForeground()) {
			return;
		}
		AddicteServiceManager.getInstance().stopAddicteService(activity);

	}

}

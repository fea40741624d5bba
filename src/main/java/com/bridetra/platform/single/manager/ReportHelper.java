/*
 * Holds an app id, a channel and a flag that are fixed by create. init only logs them together
 * with the application's package name.
 */
package com.bridetra.platform.single.manager;

import android.app.Application;

import com.bridetra.platform.single.util.Logger;

/**
 * The report channel. No analytics server is reached: init writes its event to the log.
 */
public class ReportHelper {
	private final String appId;
	private final String channel;
	private final boolean initFlag;

	private ReportHelper(String appId, String channel, boolean initFlag) {
		this.appId = appId;
		this.channel = channel;
		this.initFlag = initFlag;
	}

	public static ReportHelper create(String appId, String channel, boolean initFlag) {
		return new ReportHelper(appId, channel, initFlag);
	}

	public void init(Application application) {
		// Example: create("a1", "c1", true).init(app) for package "p" logs "report init: p app a1
		// channel c1 initFlag true".
		Logger.getLogger("ReportHelper").info("report init: " + application.getPackageName() + " app " + appId
				+ " channel " + channel + " initFlag " + initFlag);
	}
}

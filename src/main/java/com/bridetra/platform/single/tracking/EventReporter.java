package com.bridetra.platform.single.tracking;

import android.app.Activity;

import com.bridetra.platform.single.util.Logger;

/**
 * Session events. No analytics server is reached: each event goes to the log.
 */
public class EventReporter {

	public void start(Activity activity) {
		// A null activity logs as "null" rather than throwing.
		Logger.getLogger("EventReporter").info("start: " + (activity == null ? null : activity.getClass().getName()));
	}
}

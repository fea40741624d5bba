package com.bridetra.platform.single.util;

import android.content.Context;

/**
 * Key-value analytics events. No analytics server is reached: each event goes to the log.
 */
public class MTAReportUtil {
	private static final MTAReportUtil INSTANCE = new MTAReportUtil();
	private static final Logger LOG = Logger.getLogger("MTAReport");

	public static MTAReportUtil getInstance(Context context) {
		// The context is ignored, so a null context still gets the one instance.
		return INSTANCE;
	}

	public void reportKVEvent(String event) {
		LOG.info("event: " + event);
	}
}

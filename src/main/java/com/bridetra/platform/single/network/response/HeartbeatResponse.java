package com.bridetra.platform.single.network.response;

import org.json.JSONObject;

/**
 * The next heartbeat's interval, and whether play may continue; if not, the page to show.
 */
public class HeartbeatResponse extends ResponseData {
	private long heartbeatInterval;
	private boolean shouldContinue;
	private String alertUrl;

	public long getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public boolean shouldContinue() {
		return shouldContinue;
	}

	public String getAlertUrl() {
		return alertUrl;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Without these keys the interval is 5000 and play continues, so a bare answer never stops
		// the game.
		heartbeatInterval = json.optLong("heartbeat_interval", 5000);
		shouldContinue = json.optBoolean("continue", true);
		// An empty string when the server sends no page.
		alertUrl = json.optString("alert_url");
	}
}

/*
 * Stand-in for the sign-in platform SDK's user (a sign-in service is not rebuilt here).
 */
package com.baidu.platformsdk;

public class BDPlatformUser {
	private final String uid;
	private final String name;
	private final String token;
	private boolean guest;
	private final int realNameState;
	private final boolean adult;

	public BDPlatformUser(String uid, String name, boolean guest, int realNameState, boolean adult) {
		this.uid = uid;
		this.name = name;
		this.token = "token-" + uid + "-" + System.nanoTime();
		this.guest = guest;
		this.realNameState = realNameState;
		this.adult = adult;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getToken() {
		return token;
	}

	public boolean isGuest() {
		return guest;
	}

	void setGuest(boolean guest) {
		this.guest = guest;
	}

	/** 0: no real-name check, 1: checked. */
	public int getRealNameState() {
		return realNameState;
	}

	public boolean isAdult() {
		return adult;
	}
}

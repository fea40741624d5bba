package com.bridetra.platform.single.callback;

/**
 * The game's callback: each answer is the JSON that RequestDataFactory builds.
 */
public interface IDKSDKCallBack {
	/**
	 * PlatformController answers every call through this, including refusals such as
	 * NOT_LOGGED_IN.
	 */
	void onResponse(String response);
}

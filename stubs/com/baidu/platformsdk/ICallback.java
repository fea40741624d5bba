/*
 * Stand-in for the sign-in platform SDK's callback type (a sign-in service is not rebuilt here).
 */
package com.baidu.platformsdk;

public interface ICallback<T> {
	/** resultCode 0 is success. */
	void onCallback(int resultCode, String resultDesc, T extraData);
}

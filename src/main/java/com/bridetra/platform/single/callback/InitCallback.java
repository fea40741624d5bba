/*
 * Called when initSdk has finished. PlatformController posts this call to the main thread.
 */
package com.bridetra.platform.single.callback;

public interface InitCallback {
	void onComplete();
}

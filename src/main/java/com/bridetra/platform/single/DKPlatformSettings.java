package com.bridetra.platform.single;

/**
 * Settings the game hands to the SDK.
 */
public class DKPlatformSettings {

	/**
	 * The mode the game passes to initSdk: the basic jobs only, or with the pay jobs.
	 */
	public enum SdkMode {
		/**
		 * The example game passes SDK_PAY because it calls pay after init.
		 */
		SDK_BASIC, SDK_PAY
	}
}

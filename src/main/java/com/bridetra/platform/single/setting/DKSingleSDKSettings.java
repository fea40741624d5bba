/*
 * Global mutable SDK settings. SDK_CHANNELID goes into the heartbeat data and the order body.
 */
package com.bridetra.platform.single.setting;

public class DKSingleSDKSettings {
	public static boolean CROSSRECOMMEND_INIT_FINSIH = false;
	public static String SDK_CHANNELID = "";
}

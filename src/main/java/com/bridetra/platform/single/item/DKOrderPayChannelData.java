/*
 * Gives each pay channel a distinct int from 1 to 8 with no gaps, so 0 or 9 matches none of them.
 */
package com.bridetra.platform.single.item;

public class DKOrderPayChannelData {
	public static final int DK_ORDER_CHANNEL_ALIPAY = 1;
	public static final int DK_ORDER_CHANNEL_WEIXIN_H5 = 2;
	public static final int DK_ORDER_CHANNEL_CMMM_CP = 3;
	public static final int DK_ORDER_CHANNEL_TENCENTMM = 4;
	public static final int DK_ORDER_CHANNEL_CM_GB = 5;
	public static final int DK_ORDER_CHANNEL_GAMECARD = 6;
	public static final int DK_ORDER_CHANNEL_YEECARD = 7;
	public static final int DK_ORDER_CHANNEL_WOREADER = 8;
}

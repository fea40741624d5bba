/*
 * YBK carrier billing takes the carrier data from args[0] and puts its pay code into a new order's
 * description. It then submits that order under the CM_GB channel, and the base class reports the
 * result.
 */
package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.core.PlatformController;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.model.OrderData;

/**
 * YBK carrier billing: the order carries the carrier's pay code.
 */
public class CmYbkPayment extends BasePayment {

	@Override
	public void execute(Object... args) {
		OrderData order = PlatformController.getInstance().newOrder("cmybk");
		order.orderDesc = ((DKCMYBKData) args[0]).getPayCode();
		submitOrder(order, DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB);
	}
}

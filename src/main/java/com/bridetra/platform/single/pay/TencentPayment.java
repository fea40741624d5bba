/*
 * Submits the OrderData passed as the first argument under the Tencent MM channel, and the base
 * class reports the outcome.
 */
package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.model.OrderData;

public class TencentPayment extends BasePayment {

	@Override
	public void execute(Object... args) {
		submitOrder((OrderData) args[0], DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM);
	}
}

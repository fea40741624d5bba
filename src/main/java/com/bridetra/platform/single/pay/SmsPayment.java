package com.bridetra.platform.single.pay;

import android.telephony.SmsManager;

import com.bridetra.platform.single.core.PlatformController;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;

/**
 * SMS carrier billing: sends the billing SMS, then submits its order like the other channels.
 */
public class SmsPayment extends BasePayment {

	@Override
	public void execute(Object... args) {
		// args[0] must be a DKCMMdoData, or the cast throws ClassCastException.
		DKCMMdoData mdoData = (DKCMMdoData) args[0];
		// No sent or delivery intents are given, so the order is submitted without knowing whether
		// the SMS arrived.
		SmsManager.getDefault().sendTextMessage(mdoData.getSmsNumber(), null, mdoData.getSmsContent(), null, null);
		submitOrder(PlatformController.getInstance().newOrder("cmmm"), DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP);
	}
}

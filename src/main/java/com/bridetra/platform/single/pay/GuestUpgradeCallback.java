package com.bridetra.platform.single.pay;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.bridetra.platform.single.util.Logger;

/**
 * The sign-in platform's answer to a paying guest's upgrade to a full member.
 */
class GuestUpgradeCallback implements ICallback<BDPlatformUser> {
	final PayController payController;

	GuestUpgradeCallback(PayController payController) {
		this.payController = payController;
	}

	@Override
	public void onCallback(int resultCode, String resultDesc, BDPlatformUser user) {
		// The result is only logged; the payment's reported outcome does not depend on it.
		Logger.getLogger(PayController.class.getName()).info("guestToFullMember: " + resultCode + " " + resultDesc);
	}
}

/*
 * Stand-in for the wallet client: billing is not rebuilt here. It answers unpaid (the player
 * cancelled) unless a test's own call has set it to pay.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean pays;

	public PayTask(Activity activity) {
	}

	/** A test's own call: the next payments succeed (true) or are cancelled (false). */
	public static void setPays(boolean pays) {
		PayTask.pays = pays;
	}

	/** Pays orderInfo; the answer echoes the order it paid. */
	public String pay(String orderInfo, boolean showLoading) {
		if (pays) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={user cancelled};result={}";
	}
}

package com.bridetra.platform.single.pay;

/**
 * Pays an order string that the client signed itself.
 */
class AlipaySignedPayThread extends AlipayPayThread {

	/**
	 * Runs exactly as AlipayPayThread; only the order string's origin differs.
	 */
	AlipaySignedPayThread(AlipayPayment payment, String payInfo) {
		super(payment, payInfo);
	}
}

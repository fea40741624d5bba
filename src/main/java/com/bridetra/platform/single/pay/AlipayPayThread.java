package com.bridetra.platform.single.pay;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Hands the order string to the wallet client and sends its answer to the payment's handler as
 * message 1.
 */
class AlipayPayThread extends Thread {
	final AlipayPayment payment;
	final String payInfo;

	AlipayPayThread(AlipayPayment payment, String payInfo) {
		this.payment = payment;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		// PayTask.pay blocks until the wallet answers, so it runs here and the result goes back
		// through the handler.
		String result = new PayTask(payment.activity).pay(payInfo, true);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		payment.handler.sendMessage(msg);
	}
}

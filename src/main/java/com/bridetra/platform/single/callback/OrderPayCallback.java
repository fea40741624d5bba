/*
 * Receives an order query's outcome, paid or not, along with the order id.
 */
package com.bridetra.platform.single.callback;

public interface OrderPayCallback {
	void onOrderSuccess(String orderId);

	void onOrderFailure(String orderId);
}

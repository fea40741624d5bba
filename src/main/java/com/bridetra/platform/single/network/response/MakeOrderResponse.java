package com.bridetra.platform.single.network.response;

import org.json.JSONObject;

/**
 * The order's status: 4 the order id is taken, 3 paid.
 */
public class MakeOrderResponse extends ResponseData {
	private int orderStatus;

	public int getOrderStatus() {
		return orderStatus;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// A missing order_status reads as 0, which is neither paid nor taken.
		orderStatus = json.optInt("order_status");
	}
}

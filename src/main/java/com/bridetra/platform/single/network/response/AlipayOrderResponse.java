package com.bridetra.platform.single.network.response;

import org.json.JSONObject;

/**
 * The order's status, and the order string that the wallet pays with the result message it must
 * agree with.
 */
public class AlipayOrderResponse extends MakeOrderResponse {
	private String resultMessage;
	private String orderString;

	public String getResultMessage() {
		return resultMessage;
	}

	public String getOrderString() {
		return orderString;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// A missing key reads as an empty string, so neither field is ever null.
		resultMessage = json.optString("result_message");
		orderString = json.optString("order_string");
	}
}

package com.bridetra.platform.single.network.response;

import org.json.JSONObject;

/**
 * A server answer: error code 0 is success.
 */
public class ResponseData {
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	public void parse(JSONObject json) {
		// A missing error_code reads as -1, so such an answer counts as failure.
		errorCode = json.optInt("error_code", -1);
	}
}

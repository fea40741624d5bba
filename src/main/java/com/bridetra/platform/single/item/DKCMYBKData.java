package com.bridetra.platform.single.item;

/**
 * Carrier billing through YBK: the carrier's pay code for the item.
 */
public class DKCMYBKData {
	/**
	 * Set once. pay also accepts null in its place, as the example game passes.
	 */
	private final String payCode;

	public DKCMYBKData(String payCode) {
		this.payCode = payCode;
	}

	public String getPayCode() {
		return payCode;
	}
}

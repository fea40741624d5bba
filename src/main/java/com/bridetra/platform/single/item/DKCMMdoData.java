package com.bridetra.platform.single.item;

/**
 * Carrier billing by SMS: the number the billing SMS goes to and the billing command it carries.
 */
public class DKCMMdoData {
	/**
	 * Both values are set once in the constructor and never change.
	 */
	private final String smsNumber;
	private final String smsContent;

	public DKCMMdoData(String smsNumber, String smsContent) {
		this.smsNumber = smsNumber;
		this.smsContent = smsContent;
	}

	public String getSmsNumber() {
		return smsNumber;
	}

	public String getSmsContent() {
		return smsContent;
	}
}

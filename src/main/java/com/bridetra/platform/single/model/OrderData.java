package com.bridetra.platform.single.model;

/**
 * An order on its way to the server: the trade number is the order id.
 */
public class OrderData {
	public String price;
	public String productId;
	public String productName;
	public String extraInfo;
	public String payChannel;
	public String orderDesc;
	public String orderIdPrefix;
	public String orderId;
	private boolean paySuccess;

	public String getTradeNo() {
		return orderId;
	}

	/**
	 * Writes orderId, so the trade number and the order id are one value.
	 */
	public void setTradeNo(String tradeNo) {
		this.orderId = tradeNo;
	}

	public String getSubject() {
		return productName;
	}

	public String getTotalFee() {
		return price;
	}

	/**
	 * Returns price, the same as getTotalFee, so no separate original price is kept.
	 */
	public String getOriginalPrice() {
		return price;
	}

	public void setPaySuccess(boolean paySuccess) {
		this.paySuccess = paySuccess;
	}
}

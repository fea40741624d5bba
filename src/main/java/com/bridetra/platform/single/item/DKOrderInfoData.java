/*
 * A setter-filled record of one order's outcome. The channel is kept both as a number and as text,
 * the status is a DKOrderStatus, and an original price sits beside the charged price.
 */
package com.bridetra.platform.single.item;

/**
 * One order's outcome as the game's callback hears it.
 */
public class DKOrderInfoData {
	/**
	 * Expected to hold one of the DKOrderPayChannelData numbers, 1 to 8. Nothing here checks the
	 * range.
	 */
	private int dkOrderPayChannel;
	private String dkOrderPrice;
	/**
	 * Write-only here: no getter reads it back.
	 */
	private String dkOrderPrice_Original;
	private String dkOrderProductId;
	private String dkOrderId;
	private String payChannelString;
	/**
	 * Null until a setter runs. Otherwise one of the two DKOrderStatus values.
	 */
	private DKOrderStatus dkOrderStatus;

	public int getDkOrderPayChannel() {
		return dkOrderPayChannel;
	}

	public void setDkOrderPayChannel(int dkOrderPayChannel) {
		this.dkOrderPayChannel = dkOrderPayChannel;
	}

	public String getDkOrderPrice() {
		return dkOrderPrice;
	}

	public void setDkOrderPrice(String dkOrderPrice) {
		this.dkOrderPrice = dkOrderPrice;
	}

	public void setDkOrderPrice_Original(String dkOrderPrice_Original) {
		this.dkOrderPrice_Original = dkOrderPrice_Original;
	}

	public String getDkOrderProductId() {
		return dkOrderProductId;
	}

	public void setDkOrderProductId(String dkOrderProductId) {
		this.dkOrderProductId = dkOrderProductId;
	}

	public String getDkOrderId() {
		return dkOrderId;
	}

	public void setDkOrderId(String dkOrderId) {
		this.dkOrderId = dkOrderId;
	}

	public String getPayChannelString() {
		return payChannelString;
	}

	public void setPayChannelString(String payChannelString) {
		this.payChannelString = payChannelString;
	}

	public DKOrderStatus getDkOrderStatus() {
		return dkOrderStatus;
	}

	public void setDkOrderStatus(DKOrderStatus dkOrderStatus) {
		this.dkOrderStatus = dkOrderStatus;
	}
}

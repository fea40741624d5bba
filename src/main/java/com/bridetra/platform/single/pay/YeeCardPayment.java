package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.controller.EventType;

/**
 * Yee card: the game card's steps under the Yee card's events.
 */
public class YeeCardPayment extends GameCardPayment {

	public YeeCardPayment() {
		uploadEvent = EventType.ET_UploadYeeCardPay;
		// DKContainerActivity turns an answer to ET_UploadEndPay into ET_StartYeeCardPay, not the
		// game card's start.
		uploadEndEvent = EventType.ET_UploadEndPay;
		startEvent = EventType.ET_StartYeeCardPay;
		endEvent = EventType.ET_EndYeeCardPay;
	}
}

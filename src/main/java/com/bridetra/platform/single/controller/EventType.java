/*
 * The kinds of event that PlatformController.dispatchEvent passes to the live pay page, each with
 * an object and a request code.
 */
package com.bridetra.platform.single.controller;

public enum EventType {
	ET_GOAlipayView, ET_ConfirmSendSMS, ET_GOWoReaderView, ET_GOTencentMMView, ET_CM_YBK_VIEW,
	ET_UploadGameCardPay, ET_UploadGameCardPayEnd, ET_StartGameCardPay, ET_EndGameCardPay,
	ET_UploadYeeCardPay, ET_UploadEndPay, ET_StartYeeCardPay, ET_EndYeeCardPay
}

package com.bridetra.platform.single.pay;

/**
 * Pay dialogs: the result dialog is built by PayController through DialogBuilder.
 */
class PayDialogHelper {
}

/*
 * An order's outcome: success or failure, with no pending value.
 */
package com.bridetra.platform.single.item;

public enum DKOrderStatus {
	DK_ORDER_STATUS_SUCCESS, DK_ORDER_STATUS_FAIL
}

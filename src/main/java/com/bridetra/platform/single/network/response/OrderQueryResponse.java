package com.bridetra.platform.single.network.response;

/**
 * The status of a stored order: 3 paid.
 */
public class OrderQueryResponse extends MakeOrderResponse {
}

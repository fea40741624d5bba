/*
 * The pay channels that go through the server's makeOrder share this base. A subclass's execute
 * builds an order and calls submitOrder, which stores the order and channel in fields and posts
 * the request with this object as its callback. The answer comes back to onRequestSuccess or
 * onRequestFailed, which map it to a result code and call report. report turns the order into a
 * DKOrderInfoData, hides the pay page's loading view if a page is open, and passes the code to the
 * pay controller. Because the order lives in fields, a second submitOrder on the same instance
 * replaces the first order.
 */
package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.core.PlatformController;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.model.OrderData;
import com.bridetra.platform.single.network.HttpClient;
import com.bridetra.platform.single.network.RequestCallback;
import com.bridetra.platform.single.network.response.MakeOrderResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.request.RequestDataFactory;
import com.bridetra.platform.single.ui.DKContainerActivity;

/**
 * A pay channel. The shared steps: submit an order for the channel to the server's makeOrder, and
 * report the outcome through PayController.onRechargeResult.
 */
public abstract class BasePayment implements RequestCallback {
	static final String MAKE_ORDER_URL = "https://gamesdk.payhost.example/standalone/makeOrder";
	OrderData order;
	int channel;

	public abstract void execute(Object... args);

	public static DKOrderInfoData orderInfo(OrderData order, int channel) {
		DKOrderInfoData info = new DKOrderInfoData();
		info.setDkOrderPayChannel(channel);
		info.setDkOrderId(order.orderId);
		info.setDkOrderPrice(order.price);
		info.setDkOrderPrice_Original(order.getOriginalPrice());
		info.setDkOrderProductId(order.productId);
		info.setPayChannelString(order.payChannel);
		return info;
	}

	void submitOrder(OrderData order, int channel) {
		this.order = order;
		this.channel = channel;
		// The order's fields go to the server as JSON, and any null field is sent as an empty
		// string.
		String data = RequestDataFactory.getInstance().buildMakeOrderRequest(order.payChannel, order.orderId, order.price,
				order.productId, order.productName, order.orderDesc, order.extraInfo);
		// The request code is 3, and the answer comes back to this object. The order and channel
		// are set above first, because report reads them when the answer arrives.
		HttpClient.getInstance().sendRequest(MAKE_ORDER_URL, 3, data, this);
	}

	void report(int code) {
		report(order, channel, code);
	}

	/** Reports the order's outcome for channel: 3010 paid, 3011 failed, 3014 submitted. */
	public static void report(OrderData order, int channel, int code) {
		DKOrderInfoData info = orderInfo(order, channel);
		// Only 3010 and 3011 map to a status, so 3014 (submitted) leaves the status null.
		info.setDkOrderStatus(code == 3010 ? DKOrderStatus.DK_ORDER_STATUS_SUCCESS : code == 3011 ? DKOrderStatus.DK_ORDER_STATUS_FAIL : null);
		DKContainerActivity page = PlatformController.getInstance().getActivity();
		// getActivity is null when no pay page is open, and then only the controller is told.
		if (page != null) {
			page.dismissLoading();
		}
		PlatformController.getInstance().getPayController().onRechargeResult(code, info);
	}

	/** Paid only when the server holds the order as paid; otherwise submitted. */
	@Override
	public void onRequestSuccess(int requestId, ResponseData responseData, int requestCode) {
		if (responseData.getErrorCode() != 0) {
			report(3011);
		} else {
			// The answer is cast to MakeOrderResponse. For example, order_status 3 gives 3010, and
			// any other status, such as 1, gives 3014.
			report(((MakeOrderResponse) responseData).getOrderStatus() == 3 ? 3010 : 3014);
		}
	}

	@Override
	public void onRequestFailed(int requestId, int errorCode, int messageId, String message) {
		report(3011);
	}

	@Override
	public void onRequestProgress(RequestProgress progress, int requestId) {
	}

	@Override
	public void onDownloadProgress(long totalLength, long downLength, int requestId) {
	}
}

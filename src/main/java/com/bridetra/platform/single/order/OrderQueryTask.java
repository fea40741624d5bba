/*
 * Polls the server for a payment order's status and reports the outcome to an OrderPayCallback.
 * startQuery records the order id, raises the attempt counter and sends request type 4, and the
 * HTTP client answers on this same object through onRequestSuccess or onRequestFailed. Each answer
 * either reports success, issues another startQuery, or reports failure. setCallback has to be
 * called before any answer arrives, because both notify methods use callback directly. The counter
 * is never reset, so one instance allows at most three requests in total.
 */
package com.bridetra.platform.single.order;

import com.bridetra.platform.single.callback.OrderPayCallback;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.network.HttpClient;
import com.bridetra.platform.single.network.RequestCallback;
import com.bridetra.platform.single.network.response.OrderQueryResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.request.RequestDataFactory;

public class OrderQueryTask implements RequestCallback {
    private String orderId;
    private int retryCount = 0;
    private OrderPayCallback callback;
    private final int maxRetries = 2;
    private final long retryDelayMillis = 300L;

    private void notifySuccess() {
        this.callback.onOrderSuccess(this.orderId);
    }

    private void notifyFailure() {
        this.callback.onOrderFailure(this.orderId);
    }

    @Override
    public void onRequestFailed(int requestId, int errorCode, int messageId, String message) {
        // 4 is the request type used by startQuery
        if (requestId == 4) {
            // startQuery has already raised the counter, so failures on attempts 1 and 2 are
            // retried and a failure on attempt 3 is reported.
            if (this.retryCount > maxRetries) {
                notifyFailure();
            } else {
                startQuery(this.orderId);
            }
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ResponseData responseData, int requestCode) {
        if (requestId != 4) {
            return;
        }
        OrderQueryResponse response = (OrderQueryResponse) responseData;
        if (response.getErrorCode() == 0) {
            // The status is compared as text, so only a status that prints as "3" counts as paid.
            // Any other status with error code 0 leads to a delayed re-query.
            if (String.valueOf(response.getOrderStatus()).equals("3")) {
                notifySuccess();
                return;
            } else if (this.retryCount <= maxRetries) {
                try {
                    // Sleeps on the thread that delivers the callback, which spaces the polls 300
                    // ms apart. An interrupt ends the polling with a failure.
                    Thread.sleep(retryDelayMillis);
                    startQuery(this.orderId);
                    return;
                } catch (InterruptedException e) {
                    notifyFailure();
                    e.printStackTrace();
                    return;
                }
            }
        } else if (this.retryCount <= maxRetries) {
            // A nonzero error code re-queries at once, without the delay.
            startQuery(this.orderId);
            return;
        }
        // Reached once the retries are used up, whether the last answer was unpaid or an error.
        notifyFailure();
    }

    @Override
    public void onDownloadProgress(long totalLength, long downLength, int requestId) {
    }

    public void setCallback(OrderPayCallback orderPayCallback) {
        this.callback = orderPayCallback;
    }

    @Override
    public void onRequestProgress(RequestCallback.RequestProgress progress, int requestId) {
    }

    public void startQuery(String orderId) {
        this.orderId = orderId;
        this.retryCount++;
        // The channel argument is the Weixin H5 constant for every query.
        String requestData = RequestDataFactory.getInstance().buildOrderQueryData(orderId, DKOrderPayChannelData.DK_ORDER_CHANNEL_WEIXIN_H5);
        HttpClient.getInstance().sendRequest("https://api.platform.example/standalone/queryOrderById", 4, requestData, this);
    }
}

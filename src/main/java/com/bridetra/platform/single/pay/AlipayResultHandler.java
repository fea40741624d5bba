/*
 * Turns the Alipay result message for AlipayPayment into an order outcome. Only messages with what
 * == 1 are handled: the result string is parsed with PayResult and reported to the pay controller
 * as 3010 (status 9000), 3012 (status 6001) or 3011 (any other status, an unverified result, or an
 * exception). In every handled case, the finally block writes a status code to the local order row
 * found by the trade number.
 */
package com.bridetra.platform.single.pay;

import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.alipay.PayResult;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.db.OrderDbHelper;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.PreferenceHelper;

class AlipayResultHandler extends Handler {
  /**
   * Read when each message arrives, so orderData, activity and resultMessage reflect the most
   * recent execute on that payment.
   */
  final AlipayPayment payment;

  AlipayResultHandler(AlipayPayment payment) {
    this.payment = payment;
  }

  @Override
  public void handleMessage(Message msg) {       //处理支付宝支付结果
    try {
      String ret = (String) msg.obj;
      if (msg.what == 1) {
        String orderStatus = "1";
        // orderInfo carries the alipay channel plus price, product, order id and original price
        // from the payment's orderData, and is handed to onRechargeResult.
        DKOrderInfoData orderInfo = new DKOrderInfoData();
        orderInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_ALIPAY);
        orderInfo.setDkOrderPrice(payment.orderData.price);
        orderInfo.setDkOrderProductId(payment.orderData.productId);
        orderInfo.setDkOrderId(payment.orderData.orderId);
        orderInfo.setPayChannelString(payment.orderData.payChannel);
        orderInfo.setDkOrderPrice_Original(payment.orderData.getOriginalPrice());

        try {
          PayResult result = new PayResult(ret);
          //将服务端返回的结果信息交给结果解析
          result.setResultMessage(payment.resultMessage);
          result.parse();

          String resultDesc = result.resultStatus;
          // An unverified result counts as a failure (3011) whatever its resultStatus says.
          if (result.verified) {
            // Success sets status "3", marks the order paid, records alipay as the last successful
            // channel, reports 3010, then finishes the activity.
            if ("9000".equals(resultDesc)) {
              orderStatus = "3";
              payment.orderData.setPaySuccess(true);
              PreferenceHelper.getInstance(payment.activity).saveString(
                      "share_last_thirdpay_success",
                      "alipay");
              orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
              //对用户的这次支付成功发起统计事件
              MTAReportUtil.getInstance(payment.activity).reportKVEvent("pay_alipayquick_success");
              SdkManager.getInstance().getController().getPayController().onRechargeResult(3010, orderInfo);
              payment.activity.finish();
            } else {
              // 6001 sets status "6" and reports 3012 without setting a status on orderInfo or
              // changing paySuccess.
              if ("6001".equals(resultDesc)) {
                orderStatus = "6";
                payment.clearLastThirdPaySuccess(payment.activity);
                SdkManager.getInstance().getController().getPayController().onRechargeResult(3012, orderInfo);
              } else {
                orderStatus = "2";
                payment.orderData.setPaySuccess(false);
                orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                payment.clearLastThirdPaySuccess(payment.activity);
                SdkManager.getInstance().getController().getPayController().onRechargeResult(3011, orderInfo);
              }
            }
          } else {
            orderStatus = "2";
            orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
            payment.orderData.setPaySuccess(false);
            payment.clearLastThirdPaySuccess(payment.activity);
            SdkManager.getInstance().getController().getPayController().onRechargeResult(3011, orderInfo);
          }

        } catch (Exception ex) {
          ex.printStackTrace();
          orderStatus = "2";
          payment.orderData.setPaySuccess(false);
          orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
          payment.clearLastThirdPaySuccess(payment.activity);
          SdkManager.getInstance().getController().getPayController().onRechargeResult(3011, orderInfo);
        } finally {
          // Writes "3", "6" or "2" under the trade number set in execute, not under orderId, which
          // may have been regenerated.
          OrderDbHelper.getInstance(payment.activity).updateOrderStatus(
                  payment.orderData.getTradeNo(), orderStatus);
        }
      }
      // Every message, handled or not, is passed to the base Handler; any exception in the whole
      // method is only printed.
      super.handleMessage(msg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

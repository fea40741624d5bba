/*
 * Handles the tap on the recharge result dialog. It saves the order as the last one with success
 * false, builds the result string, closes the dialog and the activity, then passes the string to
 * the controller's callback.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;
import android.view.View;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.request.RequestDataFactory;
import com.bridetra.platform.single.util.PreferenceHelper;

class PayDialogClickListener implements View.OnClickListener {
  final PayController payController;
  final DKOrderInfoData orderInfo;
  final int resultCode;
  final Activity activity;

  PayDialogClickListener(PayController payController, DKOrderInfoData orderInfo, int resultCode,
                         Activity activity) {
    this.payController = payController;
    this.orderInfo = orderInfo;
    this.resultCode = resultCode;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

      // Saves success false whatever the order's status, because only results that skip the
      // callback branch reach this dialog.
      PreferenceHelper.getInstance(SdkManager.getInstance().getController().getActivity()).saveLastOrder(orderInfo.getDkOrderId(),orderInfo.getPayChannelString(),false);
    String respStr = RequestDataFactory.getInstance().buildRechargeResult(resultCode, orderInfo);
    // The dialog is dismissed before the activity finishes, and the game callback is called last.
    payController.resultDialog.dismiss();
    activity.finish();
    payController.callback.onResponse(respStr);
  }
}

/*
 * Routes pay events to channel payment objects and reports recharge results to the game. onEvent
 * reuses one instance for most channels, creating it on first use, so its fields persist between
 * purchases; some end events are passed on to the SDK controller unchanged. onRechargeResult does
 * nothing without a callback. For listed channels and for codes 3010 and 3014 it saves the last
 * order and passes a built result string to the callback. Otherwise it shows a dialog whose
 * PayDialogClickListener sends the result when tapped.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.controller.EventSource;
import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.request.RequestDataFactory;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.PreferenceHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.widget.dialog.DialogBuilder;

public class PayController implements PayEventHandler {

  private AlipayPayment alipayPayment;

  /**
   * Created with the controller; the null check in onEvent still recreates it if the field is ever
   * cleared.
   */
  private  SmsPayment smsPayment=new SmsPayment();
  private WoReaderPayment woReaderPayment;
  private YeeCardPayment yeeCardPayment;
  private GameCardPayment gameCardPayment;
  private PayDialogHelper dialogHelper;
  private TencentPayment tencentPayment;
  /**
   * Kept here so PayDialogClickListener can dismiss the dialog it belongs to.
   */
  Dialog resultDialog;
  /**
   * While null, onRechargeResult returns at once and no result reaches the game.
   */
  IDKSDKCallBack callback = null;


  public IDKSDKCallBack getCallback() {
    return callback;
  }


  /**
   * For example, code 3011 on the alipay channel matches neither a listed channel nor 3010 or
   * 3014, so it goes to the dialog branch; code 3010 always takes the callback branch.
   */
  public void onRechargeResult(int requestCode, DKOrderInfoData orderInfo) {

    if (callback == null)
      return;

      // && binds tighter than ||, so each null check guards only its own channel test; codes 3010
      // and 3014 pass even when orderInfo is null.
      if (orderInfo != null
              && orderInfo.getDkOrderPayChannel() == DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP
              || orderInfo != null
              && orderInfo.getDkOrderPayChannel() == DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM
              || orderInfo != null
              && orderInfo.getDkOrderPayChannel() == DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB
              || requestCode == 3010
              || requestCode == 3014) {
      Logger.getLogger(PayController.class.getName())
          .debug("onPlatformRechargeResult DKOrderInfoData:" + orderInfo + " code:" + requestCode);
        // On 3010, the success event is reported, and a logged-in guest user is asked to upgrade
        // to full membership.
        if (requestCode == 3010){
            MTAReportUtil.getInstance(SdkManager.getInstance().getController().getActivity()).reportKVEvent("pay_success");
            //如果是游客模式那么此时登录应该自动帮游客转正
            DKContainerActivity activity = SdkManager.getInstance().getController().getActivity();
            if (BDPlatformSDK.getInstance().isLogined(activity)) {
                //获取当前登录的用户信息，包括游客
                BDPlatformUser loginUserInfo = BDPlatformSDK.getInstance().getLoginUserInternal(activity);
                if (loginUserInfo != null && loginUserInfo.isGuest()) {
                    //当前是游客那么执行帮他转正
                    BDPlatformSDK.getInstance().guestToFullMember(activity, new GuestUpgradeCallback(this), 1);
                }
            }
        }

        // The order is saved as successful only when its status is exactly SUCCESS; a null
        // orderInfo saves empty id and channel with success false.
        if(orderInfo != null) {
            boolean isSuccess = false;
            if(orderInfo.getDkOrderStatus() != null && orderInfo.getDkOrderStatus() == DKOrderStatus
                    .DK_ORDER_STATUS_SUCCESS) {
                isSuccess = true;

            }
            PreferenceHelper.getInstance(SdkManager.getInstance().getController().getActivity()).saveLastOrder(orderInfo.getDkOrderId(),orderInfo.getPayChannelString(),isSuccess);
        } else {
            PreferenceHelper.getInstance(SdkManager.getInstance().getController().getActivity()).saveLastOrder("", "", false);
        }

        String respStr = RequestDataFactory.getInstance().buildRechargeResult(requestCode, orderInfo);
        callback.onResponse(respStr);
    } else {
      // If there is no activity, or it is finishing, no dialog is shown and the callback is not
      // called for this result.
      Activity activity = SdkManager.getInstance().getController().getActivity();
      if (activity != null && !activity.isFinishing()) {
        SdkManager.getInstance().getController().getActivity().dismissLoading();
        // The listener keeps orderInfo and requestCode, so the game's callback fires only after
        // the user taps the dialog.
        resultDialog = DialogBuilder.with(activity)
            .setContent("", "", "",
                new PayDialogClickListener(this, orderInfo, requestCode, activity), false, "DKPayController.onPlatformRechargeResult").create();
        // Hides the back control in the dialog header and centres the main text.
        resultDialog.findViewById(ResourceUtil.getViewId(activity, "dkMainHeadBack")).setVisibility(View.GONE);
          ((TextView)resultDialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_tv_main"))).setGravity(Gravity.CENTER);
      }
    }

  }


  @Override
  public void onEvent(EventSource activity, EventType event, Object obj,
                int requestcode) {
    // Most branches create their payment on first use and then reuse it; the card payments receive
    // the source view and event so they know which request to send.
    switch (event) {
      case ET_ConfirmSendSMS:

        if (smsPayment == null) {
          smsPayment = new SmsPayment();
        }
        // The SMS payment receives the event object and the request code; WoReader and Tencent
        // receive only the object.
        smsPayment.execute(obj, requestcode);
        break;

      case ET_GOAlipayView:
        Log.e("", "ET_GOAlipayView方法内");
        if (alipayPayment == null) {
          alipayPayment = new AlipayPayment();
        }
        alipayPayment.execute(obj, requestcode);
        break;
      case ET_GOWoReaderView:
        if (woReaderPayment == null) {
          woReaderPayment = new WoReaderPayment();
        }
        woReaderPayment.execute(obj);
        break;

      case ET_UploadYeeCardPay:
        if (yeeCardPayment == null) {
          yeeCardPayment = new YeeCardPayment();
        }
        yeeCardPayment
            .execute(activity, event, obj, requestcode);
        break;
      case ET_UploadEndPay:
      case ET_EndYeeCardPay:
      case ET_UploadGameCardPayEnd:
      case ET_EndGameCardPay:
        // These end events are not handled here; they are re-dispatched to the controller with the
        // same object and code.
        SdkManager.getInstance().getController().dispatchEvent(
                event,
            obj, requestcode);
        break;
      case ET_StartYeeCardPay:
        if (yeeCardPayment == null) {
          yeeCardPayment = new YeeCardPayment();
        }
        yeeCardPayment
            .execute(activity, event, obj, requestcode);
        break;
      case ET_UploadGameCardPay:
        if (gameCardPayment == null) {
          gameCardPayment = new GameCardPayment();
        }
        gameCardPayment
            .execute(activity, event, obj, requestcode);
        break;
      case ET_StartGameCardPay:
        if (gameCardPayment == null) {
          gameCardPayment = new GameCardPayment();
        }
        gameCardPayment
            .execute(activity, event, obj, requestcode);
        break;
      case ET_GOTencentMMView:
        // Tencent payment runs only when the stored tencentpay_type is 4; otherwise the event is
        // ignored.
        if (PreferenceHelper.getInstance(
            SdkManager.getInstance().getController().getActivity()).getInt(
            "tencentpay_type", 0) == 4) {
            if (tencentPayment == null) {
                tencentPayment = new TencentPayment();
            }
            tencentPayment.execute(obj);
        }
        break;
      case ET_CM_YBK_VIEW:
        // A new instance for each event, not kept in a field; execution then falls into default,
        // which only breaks.
        CmYbkPayment cmYbkPayment = new CmYbkPayment();
        cmYbkPayment.execute(obj);

      default:
        break;
    }

  }

  /**
   * Must be set before any result arrives, or results are dropped.
   */
  public void setCallback(IDKSDKCallBack callback) {
    this.callback = callback;
  }
}

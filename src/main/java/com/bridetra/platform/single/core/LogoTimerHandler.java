/*
 * Ends the logo phase when a logo-finish message arrives, whether scheduleLogoFinish delayed it or
 * dismissLogo sent it at once. It marks the timer as fired, releases the SDK API and dismisses the
 * logo. It then passes a 5001 response to the callback carried in message.obj.
 */
package com.bridetra.platform.single.core;

import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.request.RequestDataFactory;

class LogoTimerHandler extends Handler {
  final SdkManager owner;

  LogoTimerHandler(SdkManager owner) {
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message message) {
    super.handleMessage(message);
    // logo 计时结束消息
    if (message.what == SdkManager.LOGO_FINISH_WHAT) {
      try {
        // Set before dismissLogo runs so that dismissLogo does not send a second logo-finish
        // message back to this handler.
        owner.logoTimerFired = true;
        owner.sdkApi.release();
        owner.dismissLogo();
        SdkManager.LOG.info("finishLoadLogo  LOGO_TIMER run time = " + System.currentTimeMillis());
        String strMessage = RequestDataFactory.getInstance().createRequest(5001, "", "", "");
        IDKSDKCallBack callBack = (IDKSDKCallBack) message.obj;
        callBack.onResponse(strMessage);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}

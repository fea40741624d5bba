/*
 * Handles the server's reply to the heartbeat that PreventAddicteService.sendHeartbeat sends. A
 * successful reply updates the shared heartbeat interval. It then either schedules the next tick,
 * or saves an alert URL and opens the addiction page with the service's used time. A failed
 * request falls back to checkAddictionState only when SdkManager.checkAuthState returns false. In
 * every other case no tick is scheduled, and the loop waits until the service is started again.
 */
package com.bridetra.platform.single.service;

import android.util.Log;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.network.RequestCallback;
import com.bridetra.platform.single.network.response.HeartbeatResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.page.PageNavigator;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.PreferenceHelper;

class HeartbeatCallback implements RequestCallback {

    final PreventAddicteService service;

    HeartbeatCallback(PreventAddicteService service) {
        this.service = service;
    }

    @Override
    public void onRequestFailed(int reqId, int state, int errCode, String errMsg) {
        // A new Throwable is passed only so that the log shows the call stack.
        Log.d("HEARTBEAT_NEW", "errorCode: "+errCode + " msg: "+errMsg, new Throwable());
        if (! SdkManager.getInstance().checkAuthState() ) {
            this.service.checkAddictionState();
        }
    }

    @Override
    public void onRequestSuccess(int reqId, ResponseData data, int requestCode) {
        Log.d("防沉迷", "HEARTBEAT_NEW_responseData: "+ data);
        HeartbeatResponse ret = (HeartbeatResponse) data;
        // Writes the server's interval into the static field that computeDelay reads, so it sets
        // the spacing of every later tick.
        PreventAddicteService.heartbeatIntervalMillis = (int) ret.getHeartbeatInterval();
        if (ret.shouldContinue()) {
            Log.d("防沉迷", "发起下一次心跳");
            this.service.scheduleNextTick();
        } else {
            Log.d("防沉迷", "跳转防尘页面");
            // No next tick is scheduled on this branch, so the heartbeats stop once the page
            // opens.
            PreferenceHelper.getInstance(service.getApplicationContext()).saveString("ad_alert_url",ret.getAlertUrl());
            PageNavigator.getInstance().openPage(this.service.usedTime, DKContainerActivity.PAGE_ADDICTION);
        }
    }

    @Override
    public void onDownloadProgress(long totalLength, long downLength, int reqId) {
    }

    @Override
    public void onRequestProgress(RequestCallback.RequestProgress progress, int reqId) {
    }
}

/*
 * Init callback that SdkManager.startInit hands to sdkApi.initSdk. On completion it sets the
 * cross-recommend init-finished flag and hides the logo dialog's loading text. It also reveals the
 * logo layout that startInit left invisible, which lets the user tap it to skip the logo.
 */
package com.bridetra.platform.single.core;

import android.view.View;

import com.bridetra.platform.single.callback.InitCallback;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;

class LoadCompleteCallback implements InitCallback {
    final SdkManager owner;

    LoadCompleteCallback(SdkManager owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        SdkManager.LOG.info("onComplete");
        DKSingleSDKSettings.CROSSRECOMMEND_INIT_FINSIH = true;
        // Both views stay null unless startInit built the logo dialog, so each is checked before
        // use.
        if (owner.loadingText != null) {
            owner.loadingText.setVisibility(View.GONE);
        }
        if (owner.logoLayout != null) {
            owner.logoLayout.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Click listener on the logo layout that ends the logo phase early by calling dismissLogo while
 * the logo dialog is still showing.
 */
package com.bridetra.platform.single.core;

import android.view.View;

class SkipLogoListener implements View.OnClickListener {
    final SdkManager owner;

    SkipLogoListener(SdkManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.logoDialog.isShowing()) {
            SdkManager.LOG.info("skipLayout点击了");
            owner.dismissLogo();
        }
    }
}

/*
 * Handles activity-finish messages on this handler's thread. For what ACTIVITY_FINISH_WHAT it
 * casts msg.obj to the finished Activity and tells that activity's view manager it finished. It
 * then builds a report helper with the owner's init flag and initializes it with the activity's
 * Application.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.display.ActivityViewManager;
import com.bridetra.platform.single.manager.ReportHelper;

class ActivityFinishHandler extends Handler {
    final SdkManager owner;

    ActivityFinishHandler(SdkManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // activity 结束消息
        if (msg.what == SdkManager.ACTIVITY_FINISH_WHAT) {
            // msg.obj must be an Activity; SdkManager.onActivityFinish puts the destroyed activity
            // there.
            Activity act = (Activity) msg.obj;
            ActivityViewManager.getInstance(act).onActivityFinish();
            ReportHelper.create(null, null, owner.initFlag).init(act.getApplication());
        }
    }
}

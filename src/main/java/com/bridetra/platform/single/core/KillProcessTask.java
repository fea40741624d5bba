/*
 * Runnable that finishes the given activity and then kills the current process;
 * SdkManager.startInit posts it two seconds later when the suspend view is not shown.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.os.Process;

class KillProcessTask implements Runnable {
    final SdkManager owner;
    final Activity activity;

    KillProcessTask(SdkManager owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}

/*
 * Runs one tick of the play-time loop, posted by PreventAddicteService.scheduleNextTick. It stamps
 * lastTickTime, adds five seconds to usedTime and saves the total. It then sends a heartbeat when
 * the network is up, or calls checkAddictionState when it is not. Each of those paths decides
 * whether another tick follows.
 */
package com.bridetra.platform.single.service;

import com.bridetra.platform.single.util.NetworkUtil;

class HeartbeatTask implements Runnable {
    final PreventAddicteService service;

    HeartbeatTask(PreventAddicteService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.lastTickTime = System.currentTimeMillis();
        // usedTime grows by TIME_STEP_SECONDS on every tick, whatever heartbeatIntervalMillis is.
        service.usedTime += PreventAddicteService.TIME_STEP_SECONDS;
        this.service.prefs.saveInt(PreventAddicteService.USED_TIME_KEY, this.service.usedTime);
        if (NetworkUtil.isNetworkAvailable(service.getApplicationContext())) {
            this.service.sendHeartbeat();
        } else {
            this.service.checkAddictionState();
        }
    }
}

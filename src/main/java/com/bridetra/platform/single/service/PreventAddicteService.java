/*
 * Background service that counts the app's play time for the current day and reports it to the
 * server in a heartbeat loop. onCreate loads the preferences and today's used time, which resets
 * when the stored date differs. onStartCommand starts the loop. The loop runs on a main-looper
 * handler. HeartbeatTask adds time and then either sends a heartbeat or checks the local state.
 * HeartbeatCallback or checkAddictionState then posts the next tick. lastTickTime, usedTime and
 * the static heartbeatIntervalMillis are shared with those two classes.
 */
package com.bridetra.platform.single.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bridetra.platform.single.config.SdkConfig;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.network.HttpClient;
import com.bridetra.platform.single.request.RequestDataFactory;
import com.bridetra.platform.single.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PreventAddicteService extends Service {

    private Handler handler = new Handler(Looper.getMainLooper());
    long lastTickTime;
    private SdkConfig config;
    PreferenceHelper prefs;
    /**
     * The field is static and public, so an interval set by a heartbeat reply outlives this
     * service instance. It starts at 5000 ms.
     */
    public static int heartbeatIntervalMillis = 5000;

    Runnable tickTask = new HeartbeatTask(this);

    private int availableTime = 0;
    int usedTime = 0;

    public final static String USED_TIME_KEY = "sp_used_time";
    public final static String DATE_KEY = "prevtadtdate";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    public final static int TIME_STEP_SECONDS = 5;



    /**
     * Offline or failed-request path, where only the stored adult flag decides. A non-adult user
     * gets the network error prompt and the loop stops. For an adult the loop keeps ticking.
     */
    final void checkAddictionState() {
        int isRealName = prefs.getInt("fcmauthstate", 0);
        prefs.getInt("isRealNameAuth1", 0);
        boolean isAdult = prefs.getBoolean("adult");

        Log.d("HEARTBEAT_L", "isRealName: "+ isRealName+" isAdult: "+isAdult);
        if (!isAdult) {
            SdkManager.getInstance().showNetworkError();
        } else {
            scheduleNextTick();
        }

    }

    final void scheduleNextTick() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Clearing all pending messages first keeps at most one tick queued, so repeated calls do
        // not stack parallel loops.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(tickTask, computeDelay());
    }

    private long computeDelay() {
        long delay = System.currentTimeMillis() - this.lastTickTime;
        // For example, with an interval of 5000 and the last tick 1200 ms ago, the wait is 3800
        // ms. If the last tick was 6000 ms ago, the tick runs at once. lastTickTime starts at 0,
        // so the first tick after creation runs immediately.
        return delay >= heartbeatIntervalMillis?0L:heartbeatIntervalMillis - delay;
    }

    final void sendHeartbeat() {
        Log.d("防沉迷", "访问服务器心跳");
        String requestData = RequestDataFactory.getInstance().buildHeartbeatData();
        Log.d("防沉迷", "data = " + requestData);
        // The reply is handled by a new HeartbeatCallback bound to this service.
        HttpClient.getInstance().sendRequest("https://api.platform.example/standalone/heartbeatNew", 603, requestData, new HeartbeatCallback(this));
    }

    public int loadTodayUsedTime() {
        String dateString = this.prefs.getString(DATE_KEY);
        String todayDateString = this.dateFormat.format(new Date());
        // Any stored date other than today's yyyyMMdd string clears both keys, stores today's date
        // and starts the count at 0.
        if (!todayDateString.equals(dateString)) {
            this.prefs.removeKey(DATE_KEY);
            this.prefs.removeKey(USED_TIME_KEY);
            this.prefs.saveString(DATE_KEY, todayDateString);
            return 0;
        } else {
            return this.prefs.getInt(USED_TIME_KEY, 0);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.prefs = PreferenceHelper.getInstance(this);
        this.config = SdkConfig.getInstance(this);
        this.availableTime = this.prefs.getInt("avaliableTime", 0);
        this.usedTime = this.loadTodayUsedTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the queued tick keeps HeartbeatTask from running after the service is
        // destroyed.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command reschedules the tick and replaces any pending one.
        this.scheduleNextTick();
        return super.onStartCommand(intent, flags, startId);
    }
}

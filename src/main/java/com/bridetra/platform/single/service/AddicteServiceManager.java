/*
 * Lazily created singleton that starts and stops PreventAddicteService. startAddicteService stops
 * a service that is already running and then starts it again. As a result the service is created
 * anew and runs its onCreate again.
 */
package com.bridetra.platform.single.service;

import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.Logger;

public class AddicteServiceManager {

	/**
	 * The field is volatile and getInstance checks for null a second time inside the lock, so
	 * threads racing through getInstance end up sharing one instance.
	 */
	private static volatile AddicteServiceManager instance = null;

	private AddicteServiceManager() {

	}

	public static AddicteServiceManager getInstance() {
		if (instance == null) {
			synchronized (AddicteServiceManager.class) {
				if (instance == null) {
					instance = new AddicteServiceManager();
				}
			}
		}
		return instance;
	}

	public void startAddicteService(Context context) {

		boolean isRunning = AppUtil.isServiceRunning(context, PreventAddicteService.class.getName());
		Logger.getLogger("dkplatform").error("xxxx服务：" + PreventAddicteService.class.getName() + "running:" + isRunning);
		// Because a running service is stopped first, the start below creates a new service, which
		// rereads today's stored used time.
		if (isRunning) {
			stopAddicteService(context);
		}
		try {
			Logger.getLogger("dkplatform").info("start fangchengi service");

			context.startService(new Intent(context.getApplicationContext(), PreventAddicteService.class));
		}

		catch (Exception e) {
			// Any exception thrown by startService is printed and swallowed, so the caller carries
			// on without the service.
			e.printStackTrace();
		}

	}

	public void stopAddicteService(Context context) {
		context.stopService(new Intent(context, PreventAddicteService.class));
		Logger.getLogger("dkplatform").info("stop fangchengi service");
	}
}

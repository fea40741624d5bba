/*
 * Drives PreventAddicteService under Robolectric, with the local PlatformServer or with no server,
 * and checks four things: how heartbeats add to the used time kept in PreferenceHelper, when a
 * minor is stopped by an alert page (page type 6) or a network error page while an adult plays on,
 * when the service stops, and how used time resets on a new day. setUp resets singletons and sets
 * the static heartbeat interval before each test. Offline ticks are driven by idling the main
 * looper; server-backed ones by TestSupport.await.
 */
package com.bridetra.platform.single.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.bridetra.platform.server.PlatformServer;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.TestSupport;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.PreferenceHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.NetworkErrorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PreventAddicteServiceTest {
	private Application app;
	private PreferenceHelper prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		// The field is static, so it is set before every test; the 5 s steps the offline tests
		// assert match this 5000 ms.
		PreventAddicteService.heartbeatIntervalMillis = 5000;
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceHelper.getInstance(app);
	}

	private static void init(Activity a) {
		SdkManager.getInstance().initSdk(a, true, DKPlatformSettings.SdkMode.SDK_BASIC, r -> { });
	}

	private int used() {
		return prefs.getInt(PreventAddicteService.USED_TIME_KEY, 0);
	}

	/**
	 * Runs every main-looper task due within that many seconds of virtual time; run(0) runs only
	 * tasks already due, without moving the clock.
	 */
	private static void run(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void anAdultPlaysOnPastTheServerLimitAMinorGetsPage6AndTheLastStopEndsTheService() throws Exception {
		PlatformServer server = TestSupport.startServer();
		try {
			server.dailyLimitSeconds = 10;
			// The server allows 10 s a day and hands out a 1 ms interval, so heartbeats come fast.
			server.heartbeatIntervalMillis = 1;
			prefs.saveBoolean("adult", true);
			ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
			init(game.get());
			game.start();
			// game.start after init records a start of the service; Robolectric does not run it,
			// so the test builds and starts it by hand from that intent.
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(PreventAddicteService.class.getName(), start.getComponent().getClassName());
			Robolectric.buildService(PreventAddicteService.class, start).create().startCommand(0, 1);

			// 30 s is three times the 10 s limit, so an adult is let past it.
			TestSupport.await(() -> used() >= 30);
			assertTrue(prefs.getString("ad_alert_url").isEmpty());
			prefs.saveBoolean("adult", false);
			TestSupport.await(() -> !prefs.getString("ad_alert_url").isEmpty());
			String url = prefs.getString("ad_alert_url");
			// The server builds the URL from the used time it holds; matching used() here shows
			// the local count stopped once play was stopped.
			assertTrue(url, url.endsWith("/alert?used=" + used()));
			Intent page = shadowOf(app).getNextStartedActivity();
			assertEquals(DKContainerActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(6, page.getIntExtra("page_type", 0));
			assertEquals(used(), page.getIntExtra("used_time", 0));
			assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			// setup runs the alert page through create, start and resume, so its web view has
			// loaded the URL.
			ActivityController<DKContainerActivity> shown = Robolectric.buildActivity(DKContainerActivity.class, page).setup();
			WebView web = shown.get().findViewById(ResourceUtil.getViewId(app, "dk_alert_web"));
			assertEquals(url, shadowOf(web).getLastLoadedUrl());

			// Stopping the game alone does not stop the service while the alert page is still
			// started; only stopping that last page does.
			game.stop();
			assertNull(shadowOf(app).getNextStoppedService());
			shown.pause().stop();
			assertEquals(start.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
		} finally {
			server.stop();
		}
	}

	@Test
	public void offlineAChildGetsTheErrorPageAndAnAdultKeepsTicking() {
		prefs.saveInt("fcmauthstate", 1);
		// A null active network makes the device look offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		init(activity);

		Robolectric.buildService(PreventAddicteService.class).create().startCommand(0, 1);
		// The first due tick counts 5 s and, for a child offline, opens the error page.
		run(0);
		assertEquals(5, used());
		assertEquals(NetworkErrorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// 6 s is past one interval, yet used time stays 5: ticking stopped.
		run(6);
		assertEquals(5, used());

		prefs.saveBoolean("adult", true);
		// A fresh service goes on from the stored 5: 10 at once, then 15 after one more interval.
		Robolectric.buildService(PreventAddicteService.class).create().startCommand(0, 1);
		run(0);
		assertEquals(10, used());
		run(6);
		assertEquals(15, used());
	}

	@Test
	public void aFailedHeartbeatWithAStoredAuthStateLetsTheAdultCheckDecide() throws Exception {
		PlatformServer server = TestSupport.startServer();
		// Stopped before use, so the heartbeat request fails while the network still looks up.
		server.stop();
		prefs.saveInt("fcmauthstate", 1);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		init(activity);
		Robolectric.buildService(PreventAddicteService.class).create().startCommand(0, 1);
		TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(NetworkErrorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The failed tick is still counted, as in the offline case.
		assertEquals(5, used());
	}

	@Test
	public void usedTimeIsClearedOnANewDayAndKeptWithinTheDay() {
		PreventAddicteService service = Robolectric.buildService(PreventAddicteService.class).create().get();
		// A past day, so the stored 50 belongs to another day.
		prefs.saveString(PreventAddicteService.DATE_KEY, "20000101");
		prefs.saveInt(PreventAddicteService.USED_TIME_KEY, 50);
		assertEquals(0, service.loadTodayUsedTime());
		// A default of -1 coming back shows the key was removed, not set to 0.
		assertEquals(-1, prefs.getInt(PreventAddicteService.USED_TIME_KEY, -1));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), prefs.getString(PreventAddicteService.DATE_KEY));

		// With today's date now stored, the value is kept as is.
		prefs.saveInt(PreventAddicteService.USED_TIME_KEY, 35);
		assertEquals(35, service.loadTodayUsedTime());
	}
}

/*
 * Tests initSdk(): the logo dialog and its timing, skipping the logo with a tap, the offline path
 * and a finishing Activity. The test sits in the core package so it can read SdkManager's
 * logoDialog, logoLayout and loadingText fields directly. Time moves only when the test idles the
 * main looper, so delayed posts run only when the test asks.
 */
package com.bridetra.platform.single.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.TestSupport;
import com.bridetra.platform.single.view.NetworkErrorActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerInitTest {
	private final TestSupport game = new TestSupport();
	private Activity activity;
	private SdkManager sdk;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = SdkManager.getInstance();
	}

	private int code(int i) throws Exception {
		return new JSONObject(game.answers.get(i)).getInt("code");
	}

	@Test
	public void initAnswers5001OnceAfterTheConfiguredLogoTime() throws Exception {
		sdk.initSdk(activity, true, DKPlatformSettings.SdkMode.SDK_BASIC, game::answer);
		// Posted UI work runs here; the logo layout then shows and the loading text is hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sdk.logoDialog.isShowing());
		assertEquals(View.VISIBLE, sdk.logoLayout.getVisibility());
		assertEquals(View.GONE, sdk.loadingText.getVisibility());

		// The shipped config says "2.5" seconds (the default is 3); the time init took counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(game.answers.isEmpty());
		// After 2000 ms, short of the 2.5 s logo time, nothing has been answered. These 600 ms
		// pass that time, so the single 5001 answer arrives now. The 5 s idle below checks that it
		// is never sent again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, game.answers.size());
		assertEquals(5001, code(0));
		assertFalse(sdk.logoDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, game.answers.size());
	}

	/**
	 * The tap answers 5001 at once. The delayed answer still queued must not add a second one.
	 */
	@Test
	public void tapOnTheLogoSkipsTheRestOfTheLogoTime() throws Exception {
		sdk.initSdk(activity, true, DKPlatformSettings.SdkMode.SDK_BASIC, game::answer);
		shadowOf(Looper.getMainLooper()).idle();
		sdk.logoLayout.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, game.answers.size());
		assertEquals(5001, code(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, game.answers.size());
	}

	/**
	 * With no active network and no stored auth state, init answers 1001 at once and starts
	 * NetworkErrorActivity. The page is created before dismissNetworkError(), which is expected to
	 * finish it.
	 */
	@Test
	public void offlineWithoutAuthStateOpensTheErrorPageAndAnswers1001() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		sdk.initSdk(activity, true, DKPlatformSettings.SdkMode.SDK_BASIC, game::answer);
		assertEquals(1001, code(0));
		assertEquals(NetworkErrorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		NetworkErrorActivity page = Robolectric.buildActivity(NetworkErrorActivity.class).setup().get();
		sdk.dismissNetworkError();
		assertTrue(page.isFinishing());
	}

	/**
	 * A finishing Activity gets no logo dialog and no answer. The process kill is posted, so it
	 * shows only after the looper has idled.
	 */
	@Test
	public void aFinishingActivityIsNotInitializedAndTheProcessKillIsPosted() {
		activity.finish();
		sdk.initSdk(activity, true, DKPlatformSettings.SdkMode.SDK_BASIC, game::answer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(null, sdk.logoDialog);
		assertTrue(game.answers.isEmpty());
	}
}

/*
 * Helpers shared by the tests: an instance records each answer the game's callback gets, in
 * arrival order, so tests read answers by index. The static methods reset SDK singletons by
 * reflection, start the local PlatformServer, and pump the main looper until a condition holds.
 */
package com.bridetra.platform.single;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridetra.platform.server.PlatformServer;
import com.bridetra.platform.single.core.LifecycleRegistry;
import com.bridetra.platform.single.core.PlatformController;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.network.HttpClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test set-up: fresh SDK singletons, the stand-in server, waiting on the main looper. */
public final class TestSupport {
	/** Every answer the game's callback got. */
	public final List<String> answers = new ArrayList<>();

	public void answer(String response) {
		answers.add(response);
	}

	/**
	 * Nulls the static instance fields so the next getInstance() builds new objects, and clears
	 * registered so lifecycle registration happens again.
	 */
	public static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[]{SdkManager.class, PlatformController.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Field registered = LifecycleRegistry.class.getDeclaredField("registered");
		registered.setAccessible(true);
		registered.set(null, false);
	}

	public static PlatformServer startServer() throws Exception {
		PlatformServer server = new PlatformServer();
		// The address start() returns is published under HttpClient.SERVER_PROPERTY, for the SDK's
		// requests.
		System.setProperty(HttpClient.SERVER_PROPERTY, server.start());
		return server;
	}

	/** Runs the main looper until condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before any wait, so one that already holds returns at once;
		// each pass sleeps 10 ms for background threads, then runs what they posted.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

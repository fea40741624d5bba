package com.bridetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridetra.platform.server.PlatformServer;
import com.bridetra.platform.single.network.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the example game on the Robolectric host, with the stand-in server, and lets it run.
 * It asserts nothing: it is the start, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	@Test
	public void run() throws Exception {
		PlatformServer server = new PlatformServer();
		// The property must be set before the activity starts, so that every HttpClient request
		// goes to the local server's address.
		System.setProperty(HttpClient.SERVER_PROPERTY, server.start());
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		// Runs the main looper's queued work for five seconds of virtual time before the server
		// stops, including HTTP answers posted back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		server.stop();
	}
}

/*
 * Robolectric tests for the SDK's support jobs: crash logging, reading the channel id from the
 * APK, caching images fetched over HTTP, hashing installed packages and removing the floating
 * suspend view. setUp resets the singletons before taking a fresh SdkManager and builds a resumed
 * Activity. The ActivityController is kept so a test can drive that Activity through pause, stop
 * and destroy.
 */
package com.bridetra.platform.single;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.display.ActivityViewManager;
import com.bridetra.platform.single.gameplus.support.*;
import com.bridetra.platform.single.service.CrashHandler;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
	private ActivityController<Activity> controller;
	private Activity activity;
	private SdkManager sdk;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		sdk = SdkManager.getInstance();
	}

	@Test
	public void anUncaughtExceptionIsLoggedWithItsCauseChainAndHandedOn() throws Exception {
		// The crash log is read from the app's external files dir, so storage has to look mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Throwable[] handedOn = new Throwable[1];
		// This earlier handler records what reaches it; CrashHandler is expected to replace it and
		// still pass the throwable on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		sdk.attachApplication(activity.getApplication());
		sdk.onCreate(activity.getApplication());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// Throwing on its own thread makes the exception uncaught; the handler runs on that thread
		// before it ends, so join() guarantees handedOn is set.
		Thread game = new Thread(() -> {
			throw new IllegalStateException("top", new IOException("root cause"));
		});
		game.start();
		game.join();
		assertEquals("top", handedOn[0].getMessage());
		File[] logs = new File(activity.getExternalFilesDir(null), CrashHandler.CRASH_LOG_DIR).listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log, log.contains("java.lang.IllegalStateException: top"));
		// (?s) lets the dot span lines; the cause must start right after a newline, on a line of
		// its own.
		assertTrue(log, log.matches("(?s).*\njava.io.IOException: root cause.*"));
		String name = logs[0].getName();
		// The text between the last '-' and the four-character extension is read as epoch
		// milliseconds; formatted back, it must give the name's prefix: crash-, then year, month,
		// day and hour without zero padding, each followed by '-'.
		Date at = new Date(Long.parseLong(name.substring(name.lastIndexOf('-') + 1, name.length() - 4)));
		assertTrue(name, name.startsWith(new SimpleDateFormat("'crash-'yyyy-M-d-H-").format(at)));
	}

	/**
	 * An entry named META-INF/dkchannel_abc_1 yields abc_1, the text after the prefix and its
	 * underscore, with later underscores kept. The id is also expected in
	 * DKSingleSDKSettings.SDK_CHANNELID and in preferences under sdk_channel.
	 */
	@Test
	public void channelIdIsReadFromTheApkMetaInf() throws Exception {
		File apk = File.createTempFile("game", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.putNextEntry(new ZipEntry("META-INF/dkchannel_abc_1"));
		}
		assertEquals("abc_1", new ChannelReader(apk.getPath(), "dkchannel", activity).readChannelId());
		assertEquals("abc_1", DKSingleSDKSettings.SDK_CHANNELID);
		assertEquals("abc_1", PreferenceHelper.getInstance(activity).getString("sdk_channel"));
	}

	@Test
	public void servedImageIsCachedAndDecoded() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", ex -> {
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		try {
			sdk.attachApplication(activity.getApplication());
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
			ImageCache.getInstance().cacheImage(url);
			// cacheImage() returns before the download ends, so the test polls for the cache file.
			TestSupport.await(() -> new File(ImageCache.getInstance().getCacheFilePath(url)).exists());
			assertNotNull(ImageCache.getInstance().loadCachedBitmap(url));
			// Counts open descriptors; after 50 decodes fewer than 10 extra may be open, which
			// leaves a margin for unrelated ones but fails if each decode leaks its file.
			int open = new File("/proc/self/fd").list().length;
			for (int i = 0; i < 50; i++) {
				ImageCache.getInstance().loadCachedBitmap(url);
			}
			assertTrue("each decode closes its file", new File("/proc/self/fd").list().length < open + 10);
		} finally {
			server.stop(0);
		}
	}

	/**
	 * hashFile() gives the lowercase hex MD5 of the file's bytes. For an installed package,
	 * getPath() of its listed entry is expected to hold that hash of its sourceDir file.
	 */
	@Test
	public void fileHashIsItsMd5AndListsEachPackage() throws Exception {
		File file = File.createTempFile("code", ".apk");
		Files.write(file.toPath(), "abc".getBytes("UTF-8"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileHasher.hashFile(file.getPath()));
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.sourceDir = file.getPath();
		shadowOf(activity.getPackageManager()).installPackage(game);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PackageUtil.getInstalledPackageInfos(activity).stream()
				.filter(app -> app.getName().equals(game.packageName)).findFirst().get().getPath());
	}

	/**
	 * The suspend view is expected on the decor view; after destroy the looper is idled because
	 * the removal may be posted, then the view must have no parent.
	 */
	@Test
	public void suspendViewIsAddedAndRemovedOnDestroy() {
		sdk.attachApplication(activity.getApplication());
		sdk.showSuspendView(activity);
		View button = ActivityViewManager.getInstance(activity).getViews().get(0);
		assertSame(activity.getWindow().getDecorView(), button.getParent());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(button.getParent());
	}
}

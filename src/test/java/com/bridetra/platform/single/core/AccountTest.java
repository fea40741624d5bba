/*
 * Tests SdkManager's account calls: login, calls that need a user, account switching, binding,
 * dispatch by name and exit. Answers are JSON strings with a code field, collected by game in
 * order and parsed by answer(i). BDPlatformSDK keeps its user across tests and resetSingletons
 * leaves it alone, so setUp logs it out before attaching a fresh SdkManager to the application.
 */
package com.bridetra.platform.single.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.single.TestSupport;
import com.bridetra.platform.single.service.PreventAddicteService;
import com.bridetra.platform.single.util.PreferenceHelper;
import com.bridetra.platform.single.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final TestSupport game = new TestSupport();
	private Activity activity;
	private SdkManager sdk;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		BDPlatformSDK.getInstance().logout();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = SdkManager.getInstance();
		sdk.attachContext(activity.getApplication());
	}

	private JSONObject answer(int i) throws Exception {
		return new JSONObject(game.answers.get(i));
	}

	@Test
	public void loginAnswersTheUserAndSavesItsAuthStateAndAdultFlag() throws Exception {
		// The queued user is what the next login returns. Its uid and name come back in the 2001
		// answer, and login stores an auth state of 1 and the adult flag, after which
		// checkAuthState() is expected to be false.
		BDPlatformSDK.getInstance().setNextUser(new BDPlatformUser("u42", "Ann", false, 1, true));
		sdk.login(activity, game::answer);
		assertEquals(2001, answer(0).getInt("code"));
		assertEquals("u42", answer(0).getString("uid"));
		assertEquals("Ann", answer(0).getString("name"));
		assertFalse(answer(0).getString("data").isEmpty());
		assertTrue(sdk.isLogin());
		assertEquals(1, PreferenceHelper.getInstance(activity).getInt("fcmauthstate", -1));
		assertTrue(PreferenceHelper.getInstance(activity).getBoolean("adult"));
		assertFalse(sdk.checkAuthState());
	}

	@Test
	public void callsThatNeedAUserAnswerNotLoggedInBeforeLogin() throws Exception {
		// No login has happened, so each call answers 2003 at once, and the answers are read
		// without waiting.
		sdk.queryUser(activity, game::answer);
		sdk.bindAccount(activity, game::answer);
		sdk.queryBalance(activity, game::answer);
		for (int i = 0; i < 3; i++) {
			assertEquals(2003, answer(i).getInt("code"));
		}
	}

	/**
	 * The callback given to registerCallBack hears every account change, so a switch reports a
	 * logout (2003) between two logins. The game's own callback gets only the new login, with
	 * another uid.
	 */
	@Test
	public void switchAccountSignsInAnotherUserAndTheRegisteredCallbackHearsIt() throws Exception {
		TestSupport registered = new TestSupport();
		sdk.registerCallBack(registered::answer);
		sdk.login(activity, game::answer);
		sdk.switchAccount(activity, game::answer);
		assertEquals(2001, answer(1).getInt("code"));
		assertNotEquals(answer(0).getString("uid"), answer(1).getString("uid"));
		// login, logout, login
		assertEquals(3, registered.answers.size());
		assertEquals(2003, new JSONObject(registered.answers.get(1)).getInt("code"));
	}

	/**
	 * Login with no queued user signs in a guest. The first bind answers 2005, a second bind 2006,
	 * and afterwards the user is no longer a guest.
	 */
	@Test
	public void bindMakesTheGuestAFullMemberOnce() throws Exception {
		sdk.login(activity, game::answer);
		sdk.bindAccount(activity, game::answer);
		sdk.bindAccount(activity, game::answer);
		assertEquals(2005, answer(1).getInt("code"));
		assertEquals(2006, answer(2).getInt("code"));
		assertFalse(BDPlatformSDK.getInstance().getLoginUserInternal(activity).isGuest());
	}

	/**
	 * An unknown name answers 2009 and echoes the name in data.
	 */
	@Test
	public void invokeActionRunsTheNamedCallAndRejectsAnUnknownName() throws Exception {
		sdk.invokeAction(activity, "login", 1, game::answer);
		sdk.invokeAction(activity, "noSuchAction", 1, game::answer);
		assertEquals(2001, answer(0).getInt("code"));
		assertEquals(2009, answer(1).getInt("code"));
		assertEquals("noSuchAction", answer(1).getString("data"));
	}

	/**
	 * Nothing is answered until the dialog's button is clicked; the click then answers 2010 and
	 * stops PreventAddicteService.
	 */
	@Test
	public void exitAnswersOnlyOnceConfirmedAndStopsTheAntiAddictionService() throws Exception {
		sdk.exitGame(activity, game::answer);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(game.answers.isEmpty());
		dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_btn")).performClick();
		assertEquals(2010, answer(0).getInt("code"));
		assertEquals(PreventAddicteService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}
}

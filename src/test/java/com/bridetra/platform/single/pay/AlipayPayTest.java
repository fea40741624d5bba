/*
 * Tests the Alipay path of the pay page, plus SignUtils and PayResult. payWithAlipay() calls pay()
 * as a game would, builds DKContainerActivity from the Intent that call started, taps the Alipay
 * choice and checks that the loading view is up. PayTask.setPays() decides whether the wallet
 * reports a payment; it is static, so it is reset before and after each test. BDPlatformSDK is
 * logged out and a local server is started for each test.
 */
package com.bridetra.platform.single.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.baidu.platformsdk.BDPlatformSDK;
import com.bridetra.platform.server.PlatformServer;
import com.bridetra.platform.single.TestSupport;
import com.bridetra.platform.single.alipay.PayResult;
import com.bridetra.platform.single.alipay.SignUtils;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.db.OrderDbHelper;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest {
	private final TestSupport game = new TestSupport();
	private PlatformServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		BDPlatformSDK.getInstance().logout();
		PayTask.setPays(false);
		server = TestSupport.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		PayTask.setPays(false);
		server.stop();
	}

	/** Opens the pay page as the game does and taps the Alipay choice. */
	private DKContainerActivity payWithAlipay() {
		SdkManager.getInstance().pay(activity, new GamePropsInfo("gem10", "1.00", "10 gems", "lv3"), null, null, game::answer);
		// The page is built from the Intent pay() started, so it gets what pay() put into it.
		DKContainerActivity page = Robolectric.buildActivity(DKContainerActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		page.findViewById(ResourceUtil.getViewId(page, "dk_pay_alipay")).performClick();
		assertEquals(View.VISIBLE, page.findViewById(ResourceUtil.getViewId(page, "dk_pay_loading")).getVisibility());
		return page;
	}

	private int code(int i) throws Exception {
		return new JSONObject(game.answers.get(i)).getInt("code");
	}

	/**
	 * Without a payment, a result dialog appears and the game hears nothing until its button is
	 * clicked. Then 3012 is answered, the page finishes, and the server has had one alipay
	 * request.
	 */
	@Test
	public void anUnpaidWalletAnswers3012AfterTheResultDialogIsClicked() throws Exception {
		DKContainerActivity page = payWithAlipay();
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(game.answers.isEmpty());
		dialog.findViewById(ResourceUtil.getViewId(page, "dk_dialog_btn")).performClick();
		assertEquals(3012, code(0));
		assertTrue(page.isFinishing());
		assertEquals(1, server.hits("alipay"));
	}

	/**
	 * A logged-in guest pays: the answer is 3010 and the page finishes. The dk_order row holds the
	 * answered order_id with status 3, and the guest becomes a full member.
	 */
	@Test
	public void aPaidWalletAnswers3010MarksTheOrderPaidAndUpgradesTheGuest() throws Exception {
		BDPlatformSDK.getInstance().login(activity, (c, d, u) -> { });
		PayTask.setPays(true);
		DKContainerActivity page = payWithAlipay();
		TestSupport.await(() -> !game.answers.isEmpty());
		assertEquals(3010, code(0));
		assertTrue(page.isFinishing());
		// try-with-resources closes the Cursor; moveToFirst() fails the test if no row was
		// written.
		try (Cursor row = OrderDbHelper.getInstance(page).getReadableDatabase().rawQuery("SELECT trade_no, status FROM dk_order", null)) {
			assertTrue(row.moveToFirst());
			assertEquals(new JSONObject(game.answers.get(0)).getString("order_id"), row.getString(0));
			assertEquals("3", row.getString(1));
		}
		assertFalse(BDPlatformSDK.getInstance().getLoginUserInternal(page).isGuest());
	}

	/**
	 * A failed request shows a toast of any text, sends no answer and hides the loading view
	 * again.
	 */
	@Test
	public void aServerThatIsDownShowsAToastAndAnswersNothing() throws Exception {
		server.stop();
		DKContainerActivity page = payWithAlipay();
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(game.answers.isEmpty());
		assertEquals(View.GONE, page.findViewById(ResourceUtil.getViewId(page, "dk_pay_loading")).getVisibility());
	}

	/**
	 * A fresh RSA key's PKCS#8 encoding goes in as Base64. The Base64 signature that comes back
	 * must verify with SHA1withRSA over the UTF-8 bytes of the same text.
	 */
	@Test
	public void signUtilsSignsWithSha1WithRsaAndRefusesTheEmptyKey() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String sign = SignUtils.sign("out_trade_no=\"A1\"", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(keys.getPublic());
		verifier.update("out_trade_no=\"A1\"".getBytes("UTF-8"));
		assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
		// Signing with an empty key string must throw rather than return a signature.
		assertThrows(IllegalArgumentException.class, () -> SignUtils.sign("x", ""));
	}

	/**
	 * parse() takes resultStatus from the braces after resultStatus=. verified holds when the
	 * result part contains the message set with setResultMessage(), so A1 passes and B2 fails. A
	 * 6001 result with no message set still counts as verified, while text with no fields leaves
	 * the status null and verified false.
	 */
	@Test
	public void payResultIsVerifiedOnlyWhenItsResultCarriesTheServersMessage() {
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"A1\"&success=\"true\"}");
		paid.setResultMessage("out_trade_no=\"A1\"");
		paid.parse();
		assertEquals("9000", paid.resultStatus);
		assertTrue(paid.verified);

		PayResult other = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"B2\"}");
		other.setResultMessage("out_trade_no=\"A1\"");
		other.parse();
		assertFalse(other.verified);

		PayResult cancelled = new PayResult("resultStatus={6001};memo={user cancelled};result={}");
		cancelled.parse();
		assertEquals("6001", cancelled.resultStatus);
		assertTrue(cancelled.verified);

		PayResult garbage = new PayResult("not an answer");
		garbage.parse();
		assertNull(garbage.resultStatus);
		assertFalse(garbage.verified);
	}
}

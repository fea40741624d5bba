/*
 * Tests the pay page's other channels (game card, SMS, WoReader and Tencent) and the game card's
 * errors. openPayPage() calls pay() with optional DKCMMdoData and builds the page from the started
 * Intent. tap() clicks a view and type() fills a text field, each found by resource name. Channel
 * answers carry code, pay_channel and order_id, and server.orderStatus() shows how far the server
 * got with that order.
 */
package com.bridetra.platform.single.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.bridetra.platform.server.PlatformServer;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.TestSupport;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {
	private final TestSupport game = new TestSupport();
	private Activity activity;
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkManager.getInstance().attachContext(activity);
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private DKContainerActivity openPayPage(DKCMMdoData mdo) {
		SdkManager.getInstance().pay(activity, new GamePropsInfo("p1", "6", "Gems", "u1"), mdo, null, game::answer);
		return Robolectric.buildActivity(DKContainerActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
	}

	private void tap(DKContainerActivity page, String id) {
		page.findViewById(ResourceUtil.getViewId(page, id)).performClick();
	}

	private void type(DKContainerActivity page, String id, String text) {
		((TextView) page.findViewById(ResourceUtil.getViewId(page, id))).setText(text);
	}

	private JSONObject answer(int i) throws Exception {
		return new JSONObject(game.answers.get(i));
	}

	/**
	 * Number and password are filled before the tap. The order ends SUBMITTED on the server, so
	 * the card details followed the order request.
	 */
	@Test
	public void gameCardSendsOrderThenCardAndAnswers3014() throws Exception {
		DKContainerActivity page = openPayPage(null);
		type(page, "dk_pay_card_number", "1234567890123");
		type(page, "dk_pay_card_password", "4321");
		tap(page, "dk_pay_gamecard");
		TestSupport.await(() -> !game.answers.isEmpty());
		assertEquals(3014, answer(0).getInt("code"));
		assertEquals(DKOrderPayChannelData.DK_ORDER_CHANNEL_GAMECARD, answer(0).getInt("pay_channel"));
		assertEquals(Integer.valueOf(PlatformServer.SUBMITTED), server.orderStatus(answer(0).getString("order_id")));
	}

	/**
	 * The SMS goes out within the tap, to the DKCMMdoData number with its text, before any
	 * waiting. The order only reaches CREATED.
	 */
	@Test
	public void smsSendsTheBillingSmsAndSubmitsItsOrder() throws Exception {
		DKContainerActivity page = openPayPage(new DKCMMdoData("10658", "PAY p1"));
		tap(page, "dk_pay_sms");
		assertEquals("10658", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("PAY p1", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		TestSupport.await(() -> !game.answers.isEmpty());
		assertEquals(3014, answer(0).getInt("code"));
		assertEquals(Integer.valueOf(PlatformServer.CREATED), server.orderStatus(answer(0).getString("order_id")));
	}

	/**
	 * initSdk() with a no-op callback loads the shipped config that shows both buttons. i is the
	 * answer count before each tap; since each tap adds one answer, it also indexes channels: 0
	 * for WoReader, then 1 for Tencent.
	 */
	@Test
	public void woReaderAndTheShippedConfigsTencentMakeTheirOrdersAndAnswer3014WithTheirChannels() throws Exception {
		SdkManager.getInstance().initSdk(activity, true, DKPlatformSettings.SdkMode.SDK_BASIC, r -> { });
		DKContainerActivity page = openPayPage(null);
		int[] channels = {DKOrderPayChannelData.DK_ORDER_CHANNEL_WOREADER, DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM};
		for (String button : new String[]{"dk_pay_woreader", "dk_pay_tencent"}) {
			int i = game.answers.size();
			assertEquals(View.VISIBLE, page.findViewById(ResourceUtil.getViewId(page, button)).getVisibility());
			tap(page, button);
			TestSupport.await(() -> game.answers.size() > i);
			assertEquals(3014, answer(i).getInt("code"));
			assertEquals(channels[i], answer(i).getInt("pay_channel"));
			assertEquals(Integer.valueOf(PlatformServer.CREATED), server.orderStatus(answer(i).getString("order_id")));
		}
	}

	/**
	 * The server is stopped after the page opens. With the password empty, the tap shows
	 * dk_pay_card_empty; the 300 ms sleep and idle give any stray request time to fail, and a
	 * count of exactly one toast shows none was sent. With both fields filled, the failed request
	 * adds a remote_call_failed toast and the game gets no answer.
	 */
	@Test
	public void gameCardRefusesAnEmptyFieldAndToastsAFailedRequest() throws Exception {
		DKContainerActivity page = openPayPage(null);
		server.stop(); // any request sent now fails with a toast
		type(page, "dk_pay_card_number", "1234567890123");
		tap(page, "dk_pay_gamecard");
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(page.getString(ResourceUtil.getStringId(page, "dk_pay_card_empty")),
				ShadowToast.getTextOfLatestToast());

		type(page, "dk_pay_card_password", "4321");
		tap(page, "dk_pay_gamecard");
		TestSupport.await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(page.getString(ResourceUtil.getStringId(page, "remote_call_failed")),
				ShadowToast.getTextOfLatestToast());
		assertTrue(game.answers.isEmpty());
	}
}

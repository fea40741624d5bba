/*
 * Tests queryOrder() against the local PlatformServer. queryLastOrder() stores an order id as the
 * last order in preferences, asks the SDK to query it, waits for the first answer and parses it.
 * The server counts requests by name through hits(), and tearDown stops it after each test.
 */
package com.bridetra.platform.single.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;

import com.bridetra.platform.server.PlatformServer;
import com.bridetra.platform.single.TestSupport;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.network.HttpClient;
import com.bridetra.platform.single.network.RequestCallback;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.util.PreferenceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderQueryTest {
	private final TestSupport game = new TestSupport();
	private PlatformServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = TestSupport.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JSONObject queryLastOrder(String orderId) throws Exception {
		PreferenceHelper.getInstance(activity).saveLastOrder(orderId, "alipay", false);
		SdkManager.getInstance().queryOrder(activity, game::answer);
		// The answer comes back asynchronously, so await() pumps the main looper until it is
		// recorded.
		TestSupport.await(() -> !game.answers.isEmpty());
		return new JSONObject(game.answers.get(0));
	}

	@Test
	public void anOrderMarkedPaidAnswers4001() throws Exception {
		server.markPaid("order-paid");
		JSONObject answer = queryLastOrder("order-paid");
		assertEquals(4001, answer.getInt("code"));
		assertEquals("order-paid", answer.getString("data"));
		assertEquals(1, server.hits("queryOrderById"));
	}

	/**
	 * An order that is known but unpaid does not end the query early: it is requested three times,
	 * then answered 4002.
	 */
	@Test
	public void anUnpaidOrderAnswers4002AfterThreeRequests() throws Exception {
		server.placeOrder("order-unpaid");
		assertEquals(4002, queryLastOrder("order-unpaid").getInt("code"));
		assertEquals(3, server.hits("queryOrderById"));
	}

	/**
	 * An order the server has never seen gives the same result: three requests, then 4002.
	 */
	@Test
	public void anOrderTheServerDoesNotKnowAnswers4002AfterThreeRequests() throws Exception {
		assertEquals(4002, queryLastOrder("order-unknown").getInt("code"));
		assertEquals(3, server.hits("queryOrderById"));
	}

	/**
	 * With no stored last order, the 4003 answer is immediate and the server sees no request.
	 */
	@Test
	public void noLastOrderAnswers4003AtOnce() throws Exception {
		SdkManager.getInstance().queryOrder(activity, game::answer);
		assertEquals(4003, new JSONObject(game.answers.get(0)).getInt("code"));
		assertEquals(0, server.hits("queryOrderById"));
	}

	/**
	 * failedOn records the thread that runs onRequestFailed. await() idles the main looper, and
	 * the assertion expects the failure to have been posted there, not run on the request's own
	 * thread.
	 */
	@Test
	public void aServerThatIsDownReachesOnRequestFailedOnTheMainThread() throws Exception {
		server.stop();
		final Thread[] failedOn = new Thread[1];
		HttpClient.getInstance().sendRequest("http://any.host/standalone/makeOrder", 3, "{}", new RequestCallback() {
			public void onRequestSuccess(int requestId, ResponseData data, int requestCode) {
			}

			public void onRequestFailed(int requestId, int errorCode, int messageId, String message) {
				failedOn[0] = Thread.currentThread();
			}

			public void onRequestProgress(RequestProgress progress, int requestId) {
			}

			public void onDownloadProgress(long total, long done, int requestId) {
			}
		});
		TestSupport.await(() -> failedOn[0] != null);
		assertSame(Looper.getMainLooper().getThread(), failedOn[0]);
	}
}

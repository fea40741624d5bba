/*
 * One process-wide instance holds the SDK's state and routes each call from the game. A pay call
 * stores the item, the carrier data and the callback, then opens the pay page. The page reads them
 * back through the getters and newOrder, so a second pay overwrites the first one's data. Account
 * calls go to the sign-in platform, and its result is turned into a RequestDataFactory answer
 * tagged with a 2xxx code. queryOrder looks up the last saved order id and hands it to
 * OrderQueryTask, which produces a 4xxx answer. isLogin and the user lookups pass appContext to
 * the sign-in platform, and appContext stays null until attachApplication or attachContext has
 * run.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.InitCallback;
import com.bridetra.platform.single.callback.OrderPayCallback;
import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.gameplus.support.ChannelReader;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.model.OrderData;
import com.bridetra.platform.single.order.OrderQueryTask;
import com.bridetra.platform.single.pay.PayController;
import com.bridetra.platform.single.request.RequestDataFactory;
import com.bridetra.platform.single.service.AddicteServiceManager;
import com.bridetra.platform.single.service.CrashHandler;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.PreferenceHelper;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.widget.dialog.DialogBuilder;

/**
 * The platform implementation behind SdkManager: init, the pay page, the account calls through the
 * sign-in platform, and the order query.
 */
public class PlatformController implements SdkApi {
	/** The APK's META-INF entry that names the channel: META-INF/dkchannel_&lt;id&gt;. */
	static final String CHANNEL_PREFIX = "dkchannel";
	/**
	 * The codes the answers carry: 2001 to 2010 for account and game actions, 4001 to 4003 for the
	 * order query.
	 */
	public static final int LOGIN_SUCCESS = 2001, LOGIN_FAILED = 2002, NOT_LOGGED_IN = 2003, USER_INFO = 2004,
			BIND_SUCCESS = 2005, BIND_FAILED = 2006, BALANCE = 2007, NO_UPDATE = 2008, UNKNOWN_ACTION = 2009,
			EXIT_CONFIRMED = 2010, ORDER_PAID = 4001, ORDER_NOT_PAID = 4002, NO_ORDER = 4003;

	/**
	 * Created lazily. getInstance is synchronized so that two threads cannot each create an
	 * instance.
	 */
	private static PlatformController instance;

	private Context appContext;
	private Activity activity;
	private boolean initFlag;
	private DKPlatformSettings.SdkMode sdkMode;
	/**
	 * Cleared by release. A release between initSdk and the posted completion therefore stops
	 * onComplete from running.
	 */
	private InitCallback initCallback;
	/**
	 * Set by the pay page itself. While it is null, dispatchEvent drops events instead of queuing
	 * them.
	 */
	private DKContainerActivity containerActivity;
	private final PayController payController = new PayController();
	private IDKSDKCallBack accountCallback;
	/**
	 * Written by payWithExtra and read by the pay page through the getters and newOrder. Each pay
	 * call replaces them.
	 */
	private GamePropsInfo payProps;
	private DKCMMdoData mdoData;
	private DKCMYBKData ybkData;
	/**
	 * Null for a plain pay. In that case newOrder uses the item's userdata as the order's extra
	 * info.
	 */
	private String extraData;

	public static synchronized PlatformController getInstance() {
		if (instance == null) {
			instance = new PlatformController();
		}
		return instance;
	}

	public void setAppContext(Context context) {
		this.appContext = context;
		AppUtil.cacheDir = context.getCacheDir();
		// getExternalFilesDir(null) returns null when shared storage is unavailable, so
		// externalDir may be null.
		AppUtil.externalDir = context.getExternalFilesDir(null);
	}

	public Context getAppContext() {
		return appContext;
	}

	/** The live pay page, or null. */
	public DKContainerActivity getActivity() {
		return containerActivity;
	}

	public void setActivity(DKContainerActivity activity) {
		this.containerActivity = activity;
	}

	/** Hands a result event to the live pay page. */
	public void dispatchEvent(EventType type, Object obj, int requestCode) {
		// An event that arrives while no pay page is live is lost.
		if (containerActivity != null) {
			containerActivity.handleEvent(containerActivity, type, obj, requestCode);
		}
	}

	public PayController getPayController() {
		return payController;
	}

	public GamePropsInfo getPayProps() {
		return payProps;
	}

	public DKCMMdoData getMdoData() {
		return mdoData;
	}

	public DKCMYBKData getYbkData() {
		return ybkData;
	}

	/** A new order for the item on the pay page. */
	public OrderData newOrder(String payChannel) {
		// Needs a pay call first, because payProps is null before one. Example:
		// GamePropsInfo("gem10", "1.00", "10 gems", "level=3") with no extra data gives price
		// "1.00", product "gem10", name and description "10 gems", and extra info "level=3".
		OrderData order = new OrderData();
		order.price = payProps.getPrice();
		order.productId = payProps.getPropsId();
		order.productName = payProps.getTitle();
		order.orderDesc = payProps.getTitle();
		order.extraInfo = extraData != null ? extraData : payProps.getUserdata();
		order.payChannel = payChannel;
		// A new id from RandomUtil on each call, so two calls for the same item produce two
		// distinct orders.
		order.orderId = RandomUtil.randomString(15);
		return order;
	}

	@Override
	public void release() {
		// Only the activity and the init callback are dropped. The mode, the flag and any pending
		// pay state stay.
		this.activity = null;
		this.initCallback = null;
	}

	@Override
	public void initSdk(Activity activity, boolean initFlag, DKPlatformSettings.SdkMode sdkMode, InitCallback callback) {
		this.activity = activity;
		this.initFlag = initFlag;
		this.sdkMode = sdkMode;
		this.initCallback = callback;
		// Reads the channel id from the installed APK file. This happens synchronously, before the
		// completion is posted.
		new ChannelReader(activity.getPackageCodePath(), CHANNEL_PREFIX, activity).readChannelId();
		// Posting instead of calling directly makes onComplete run after initSdk has returned,
		// even when initSdk was called on the main thread.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (initCallback != null) {
				initCallback.onComplete();
			}
		});
	}

	@Override
	public void attachApplication(Application application) {
		// Lifecycle tracking is registered before the context is stored.
		LifecycleRegistry.register(application);
		setAppContext(application);
	}

	@Override
	public void attachContext(Context context) {
		setAppContext(context);
	}

	@Override
	public void onCreate(Context context) {
		CrashHandler.getInstance().init(context);
	}

	@Override
	public boolean isSuspendShown(Activity activity) {
		return SuspendManager.getInstance().showSuspendView(activity);
	}

	@Override
	public void pay(Context context, GamePropsInfo props, DKCMMdoData mdoData, DKCMYBKData ybkData, IDKSDKCallBack callback) {
		payWithExtra(context, props, mdoData, ybkData, callback, null);
	}

	@Override
	public void payWithExtra(Context context, GamePropsInfo props, DKCMMdoData mdoData, DKCMYBKData ybkData,
			IDKSDKCallBack callback, String extraData) {
		// The callback is set before the pay page starts, so that the page's result reaches this
		// game's callback.
		payController.setCallback(callback);
		this.payProps = props;
		this.mdoData = mdoData;
		this.ybkData = ybkData;
		this.extraData = extraData;
		context.startActivity(new Intent(context, DKContainerActivity.class)
				.putExtra(DKContainerActivity.EXTRA_PAGE, DKContainerActivity.PAGE_PAY));
	}

	private static String answer(int code, BDPlatformUser user, String data) {
		// With no user, uid and name are empty strings. The data slot carries whatever the caller
		// passes: a token, a description, a balance, an order id or an action name.
		return user == null ? RequestDataFactory.getInstance().createRequest(code, "", "", data)
				: RequestDataFactory.getInstance().createRequest(code, user.getUid(), user.getName(), data);
	}

	private BDPlatformUser user() {
		return BDPlatformSDK.getInstance().getLoginUserInternal(appContext);
	}

	@Override
	public void login(Activity activity, final IDKSDKCallBack callback) {
		BDPlatformSDK.getInstance().login(activity, (code, desc, user) -> {
			// Any non-zero code counts as failure, and the platform's description becomes the
			// answer's data.
			if (code != 0) {
				callback.onResponse(answer(LOGIN_FAILED, null, desc));
				return;
			}
			// The real-name state and the adult flag are saved before the answer is sent, so code
			// that reads them after the callback sees this login's values.
			PreferenceHelper prefs = PreferenceHelper.getInstance(activity);
			prefs.saveInt("fcmauthstate", user.getRealNameState());
			prefs.saveBoolean("adult", user.isAdult());
			callback.onResponse(answer(LOGIN_SUCCESS, user, user.getToken()));
		});
	}

	@Override
	public void switchAccount(Activity activity, IDKSDKCallBack callback) {
		// Switching is a logout followed by an ordinary login with the same callback. It therefore
		// answers LOGIN_SUCCESS or LOGIN_FAILED.
		BDPlatformSDK.getInstance().logout();
		login(activity, callback);
	}

	@Override
	public void queryUser(Context context, IDKSDKCallBack callback) {
		BDPlatformUser user = user();
		// Answers synchronously, without a network call, from whatever user the sign-in platform
		// holds.
		callback.onResponse(user == null ? answer(NOT_LOGGED_IN, null, "") : answer(USER_INFO, user, user.getToken()));
	}

	/** A call that needs a user answers NOT_LOGGED_IN before any login. */
	private boolean answeredNotLoggedIn(IDKSDKCallBack callback) {
		// Returning true tells the caller that an answer has already gone out and that it must
		// stop.
		if (!isLogin()) {
			callback.onResponse(answer(NOT_LOGGED_IN, null, ""));
			return true;
		}
		return false;
	}

	@Override
	public boolean isLogin() {
		return BDPlatformSDK.getInstance().isLogined(appContext);
	}

	@Override
	public void bindAccount(Context context, final IDKSDKCallBack callback) {
		if (answeredNotLoggedIn(callback)) {
			return;
		}
		// Code 0 maps to BIND_SUCCESS and every other code to BIND_FAILED, with the platform's
		// description as data.
		BDPlatformSDK.getInstance().guestToFullMember(context,
				(code, desc, user) -> callback.onResponse(answer(code == 0 ? BIND_SUCCESS : BIND_FAILED, user, desc)), 1);
	}

	@Override
	public void openCenter(Activity activity, final IDKSDKCallBack callback) {
		if (answeredNotLoggedIn(callback)) {
			return;
		}
		// Answers USER_INFO whatever code the center returns.
		BDPlatformSDK.getInstance().openUserCenter(activity, (code, desc, user) -> callback.onResponse(answer(USER_INFO, user, desc)));
	}

	@Override
	public void queryBalance(Context context, final IDKSDKCallBack callback) {
		if (answeredNotLoggedIn(callback)) {
			return;
		}
		// The user is looked up again when the balance arrives, not when the query starts.
		BDPlatformSDK.getInstance().queryBalance(context, (code, desc, balance) -> callback.onResponse(answer(BALANCE, user(), String.valueOf(balance))));
	}

	@Override
	public void checkUpdate(Context context, final IDKSDKCallBack callback) {
		// Answers NO_UPDATE whatever the check returns.
		BDPlatformSDK.getInstance().checkUpdate(context, (code, desc, update) -> callback.onResponse(answer(NO_UPDATE, null, desc)));
	}

	/** The account changes the sign-in platform makes reach this callback. */
	@Override
	public void registerCallBack(IDKSDKCallBack callback) {
		this.accountCallback = callback;
		// The listener reads the field, not the parameter, so a later registerCallBack redirects
		// every later change. A null user answers NOT_LOGGED_IN with the description. Any other
		// user answers LOGIN_SUCCESS with its token.
		BDPlatformSDK.getInstance().setAccountListener((code, desc, user) -> {
			if (accountCallback != null) {
				accountCallback.onResponse(user == null ? answer(NOT_LOGGED_IN, null, desc) : answer(LOGIN_SUCCESS, user, user.getToken()));
			}
		});
	}

	/** The callback registerCallBack keeps, for the suspend view's center. */
	public IDKSDKCallBack getAccountCallback() {
		return accountCallback;
	}

	@Override
	public void queryOrder(Context context, final IDKSDKCallBack callback) {
		String orderId = PreferenceHelper.getInstance(context).getString("last_order_id");
		// An empty id answers NO_ORDER at once, with no query made.
		if (orderId.isEmpty()) {
			callback.onResponse(answer(NO_ORDER, null, ""));
			return;
		}
		OrderQueryTask task = new OrderQueryTask();
		task.setCallback(new OrderPayCallback() {
			@Override
			public void onOrderSuccess(String orderId) {
				// The answer carries the id that the task reports, not the one read from
				// preferences.
				callback.onResponse(answer(ORDER_PAID, null, orderId));
			}

			@Override
			public void onOrderFailure(String orderId) {
				callback.onResponse(answer(ORDER_NOT_PAID, null, orderId));
			}
		});
		task.startQuery(orderId);
	}

	/** Runs the SDK call that the action name names; an unknown name answers UNKNOWN_ACTION. */
	@Override
	public void invokeAction(Context context, String action, int source, IDKSDKCallBack callback) {
		// A null action throws NullPointerException from the string switch. login, switchAccount,
		// openCenter and exitGame cast the context, so a context that is not an Activity throws
		// ClassCastException. Example: the action "pay" answers UNKNOWN_ACTION with "pay" as data.
		switch (action) {
			case "login":
				login((Activity) context, callback);
				break;
			case "switchAccount":
				switchAccount((Activity) context, callback);
				break;
			case "queryUser":
				queryUser(context, callback);
				break;
			case "bindAccount":
				bindAccount(context, callback);
				break;
			case "openCenter":
				openCenter((Activity) context, callback);
				break;
			case "queryBalance":
				queryBalance(context, callback);
				break;
			case "checkUpdate":
				checkUpdate(context, callback);
				break;
			case "queryOrder":
				queryOrder(context, callback);
				break;
			case "exitGame":
				exitGame(context, callback);
				break;
			default:
				callback.onResponse(answer(UNKNOWN_ACTION, null, action));
		}
	}

	/** Asks the player to confirm; confirming stops the anti-addiction service and answers. */
	@Override
	public void exitGame(final Context context, final IDKSDKCallBack callback) {
		// The context must be an Activity. This method answers only on confirm, after the
		// anti-addiction service has stopped.
		DialogBuilder.with((Activity) context).setContent(
				context.getString(ResourceUtil.getStringId(context, "dk_exit_title")),
				context.getString(ResourceUtil.getStringId(context, "dk_exit_message")),
				context.getString(ResourceUtil.getStringId(context, "dk_exit_confirm")), v -> {
					AddicteServiceManager.getInstance().stopAddicteService(context);
					callback.onResponse(answer(EXIT_CONFIRMED, null, ""));
				}, true, "PlatformController.exitGame").create();
	}
}

/*
 * Singleton that fronts the SDK. Most public methods forward to sdkApi, while initSdk runs the
 * startup flow. initSdk checks the network and stored auth state, and then startInit reads the
 * logo config, may show a logo dialog, starts the SDK and schedules a logo-finish message. The
 * logo phase ends either when that timer fires (LogoTimerHandler) or when the user taps the logo
 * (SkipLogoListener, then dismissLogo). logoTimerFired makes sure only one of those two paths
 * delivers the finish message. It also shows and dismisses NetworkErrorActivity, guarded by
 * networkErrorShown, and routes activity-finish messages to ActivityFinishHandler.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.LogoConfig;
import com.bridetra.platform.single.request.RequestDataFactory;
import com.bridetra.platform.single.service.ForegroundTracker;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.tracking.EventReporter;
import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.NetworkUtil;
import com.bridetra.platform.single.util.PreferenceHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.DKLogoView;
import com.bridetra.platform.single.view.NetworkErrorActivity;

/**
 * 代理 SDK 方法调用, 并处理 logo 对话框与网络错误页面的显示/关闭
 *
 */
public class SdkManager {

  /**
   * The activity-finish message that ActivityFinishHandler handles.
   */
  static final int ACTIVITY_FINISH_WHAT = 100;
  /**
   * The logo-finish message that LogoTimerHandler handles.
   */
  static final int LOGO_FINISH_WHAT = 1100;

  //----
  // static fields (singleton instance)
  //----
  private static SdkManager instance;

  //----
  // instance fields
  //----
  Activity activity;
  /**
   * startInit creates it only when there is an activity, logoType is not 1 and logoDisplayMode is
   * 0; otherwise it stays null, which dismissLogo allows for.
   */
  Dialog logoDialog;
  private DKLogoView logoView;
  DKPlatformSettings.SdkMode sdkMode;
  /**
   * The init callback; it travels in message.obj to LogoTimerHandler, which gives it the 5001
   * response.
   */
  IDKSDKCallBack callBack;
  /**
   * 最少显示logo图片的时间1.5秒
   */
  private long miniLogoTime = 1500;
  /**
   * 总体加载的时间，默认3秒
   */
  private long logoTimeout = 3000;
  /**
   * Recorded just before sdkApi.initSdk runs, so the time that init takes counts against
   * logoTimeout.
   */
  private long startTime;
  /**
   * 0 lets startInit build the logo dialog; the config can override the default of 1.
   */
  private int logoDisplayMode = 1;
  private LogoConfig logoConfig;
  /**
   * The default of 1 suppresses the logo dialog whatever the display mode is.
   */
  private int logoType = 1;
  boolean initFlag;
  private boolean sdkReady = false;
  /**
   * Set by initSdk; checkAuthState reads preferences through it and the network-error methods
   * start and check activities with it.
   */
  private Activity currentActivity = null;
  /**
   * 一个和activity相关的消息处理
   */
  private Handler activityHandler = new ActivityFinishHandler(this);
  /**
   * Keeps NetworkErrorActivity from being launched twice; showNetworkError sets it and only
   * dismissNetworkError clears it.
   */
  private volatile boolean networkErrorShown = false;

  /**
   * 标志位，是否logo计时的定时任务已经被触发
   */
  boolean logoTimerFired = false;

  //----
  // Handlers
  //----
  private Handler logoHandler = new LogoTimerHandler(this);

  //----
  // Views
  //----
  RelativeLayout logoLayout = null;
  /**
   * Both views are looked up in the logo dialog and stay null when no dialog is built.
   */
  TextView loadingText = null;

  //----
  // Logger
  //----
  static Logger LOG = Logger.getLogger(SdkManager.class.getSimpleName());
  //----
  // SdkApi
  //----
  SdkApi sdkApi;

  /**
   * Started with the activity in startInit; getEventReporter exposes it.
   */
  private EventReporter eventReporter = null;

  /**
   * Private, so getInstance is the only way to create the instance, and it does so lazily on the
   * first call.
   */
  private SdkManager() {
    this.sdkApi = PlatformController.getInstance();
    this.eventReporter = new EventReporter();
  }

  /**
   * 计算时间差, 处理定时消息任务
   *
   * @param startMillis  初始化开始时间
   * @param callback     回调函数
   */
  private void scheduleLogoFinish(long startMillis, IDKSDKCallBack callback) {
    LOG.info("logo_time:" + logoTimeout);//处理定时任务
    // The delay is logoTimeout minus the time already spent: with a 3000 ms timeout and 1200 ms
    // elapsed, the message fires after 1800 ms. If elapsed is negative, or already at or past the
    // timeout, the delay falls back to 100 ms.
    long elapsed = System.currentTimeMillis() - startMillis;
    long time;
    if ((elapsed >= 0)
        && logoTimeout - elapsed > 0) {
      time = logoTimeout - elapsed;
    } else {
      time = 100;
    }
    LOG.info("finishLoadLogo  time = " + time);
    Message message = new Message();
    // The callback rides in message.obj so that LogoTimerHandler can answer it.
    message.obj = callback;
    message.what = LOGO_FINISH_WHAT;
    logoHandler.sendMessageDelayed(message, time);
    LOG.info("initSDK  end time = " + System.currentTimeMillis());
  }

  /**
   * Synchronized so that first calls from several threads all get the same instance.
   */
  public static synchronized SdkManager getInstance() {
    if (null == instance) {
      instance = new SdkManager();
    }
    return instance;
  }

  /**
   * Runs the startup after initSdk's checks have passed. It records the callback, bails out when
   * the suspend view is not shown, applies the logo config and may show the logo dialog. It then
   * starts the SDK and schedules the logo-finish message.
   */
  private void startInit(Activity activity, boolean initFlag, DKPlatformSettings.SdkMode sdkMode, final IDKSDKCallBack callBack) {
    this.activity = activity;
    this.sdkMode= sdkMode;
    this.callBack = callBack;
    if (!sdkApi.isSuspendShown(activity)) {
      // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread
      // such as the main thread.
      new Handler().postDelayed(new KillProcessTask(this, activity), 2000);
      return;
    }
    LoadCompleteCallback loadCompleteCallback = new LoadCompleteCallback(this);
    this.logoConfig = (LogoConfig) AppUtil.readConfig(AppUtil.configFileName, AppUtil.configKey);
    if (this.logoConfig != null) {
      String times = this.logoConfig.getLogoTime();
      if (times != null && !times.equals("")) {
        // The config gives the logo time in seconds as text, so "2.5" becomes 2500 ms. A null or
        // empty value keeps the 3000 ms default, and non-numeric text throws NumberFormatException
        // out of startInit.
        this.logoTimeout = Math.round(1000.0D * Double.parseDouble(times));
      }
      this.logoType = this.logoConfig.getLogoType();
      this.logoDisplayMode = this.logoConfig.getDisplayMode();
      LOG.info("logo_time:" + times + "   logo_type:" + this.logoType);
    }
    // The value is saved to preferences only when it is an Integer; a missing key or any other
    // type is ignored.
    Object tencentPayType = AppUtil.readConfig(AppUtil.configFileName, "tencentpay_type");
    if (tencentPayType instanceof Integer) {
      PreferenceHelper.getInstance(activity).saveInt("tencentpay_type", (Integer) tencentPayType);
    }

    if ((activity != null) && (this.logoType != 1) && (this.logoDisplayMode == 0)) {
      this.logoView = new DKLogoView(activity);
      this.logoDialog = new Dialog(activity, ResourceUtil.getStyle(activity, "DK.Theme.NoBackGround"));
      this.logoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.logoDialog.setContentView(this.logoView);
      this.logoLayout = this.logoDialog.findViewById(ResourceUtil.getViewId(activity, "logo_layout"));
      this.loadingText = this.logoDialog.findViewById(ResourceUtil.getViewId(activity, "logo_loading"));
      // The layout starts invisible, so it cannot be tapped to skip until LoadCompleteCallback
      // makes it visible once SDK init completes.
      this.logoLayout.setVisibility(View.INVISIBLE);
      this.logoLayout.setOnClickListener(new SkipLogoListener(this));
      this.logoDialog.show();
    }
    // Taken after the dialog is shown and before initSdk, so scheduleLogoFinish subtracts the SDK
    // init time from the timeout.
    this.startTime = System.currentTimeMillis();
    eventReporter.start(activity);
    sdkApi.initSdk(activity, initFlag, sdkMode, loadCompleteCallback);
    MTAReportUtil.getInstance(activity).reportKVEvent("init");
    //启动初始化定时任务
    scheduleLogoFinish(startTime, callBack);
  }

  /**
   * Closes the logo dialog and makes sure the logo-finish message is delivered exactly once,
   * whether a tap or the timer ends the logo phase. It does nothing when no dialog exists or the
   * dialog is already hidden.
   */
  final void dismissLogo() {
    if (this.logoDialog != null) {
      LOG.debug("DKPlatformInternal disMisDialog" + this.logoDialog.isShowing());
      // When LogoTimerHandler calls this again after a tap, the dialog is already hidden, so that
      // second call changes nothing.
      if (!(this.logoDialog.isShowing())) {
        return;
      }
      this.logoDialog.dismiss();
      // Removes the pending delayed finish message, and every other message on logoHandler, so the
      // timer cannot deliver a second finish.
      logoHandler.removeCallbacksAndMessages(null);

      // If the timer has not fired (the user tapped to skip), the finish message is sent now so
      // the callback still gets its response. If the timer has fired, LogoTimerHandler is already
      // handling it.
      if (logoTimerFired == false) {
        Message message = new Message();
        message.obj = callBack;
        message.what = LOGO_FINISH_WHAT;
        logoHandler.sendMessage(message);
      }

    }
  }


  /**
   * Sends the activity-finish message (what 100) for a destroyed activity to activityHandler.
   */
  void onActivityFinish(Activity activity) {
    activityHandler.obtainMessage(ACTIVITY_FINISH_WHAT, activity).sendToTarget();
  }

  public Activity getCurrentActivity() {
    return this.currentActivity;
  }

  public void showSuspendView(Activity mTopActivity) {
    SuspendManager.getInstance().showSuspendView(mTopActivity);
  }

  public void pay(final Activity mTopActivity, final GamePropsInfo props, final DKCMMdoData mdoData, final DKCMYBKData ybkPayData, final IDKSDKCallBack payCallbck) {
    sdkApi.pay(mTopActivity, props, mdoData, ybkPayData, payCallbck);
  }

  public void payWithExtra(final Activity mTopActivity, final GamePropsInfo props, final DKCMMdoData mdoData, final DKCMYBKData ybkPayData, final IDKSDKCallBack payCallbck, final String extraData) {
    sdkApi.payWithExtra(mTopActivity, props, mdoData, ybkPayData, payCallbck, extraData);
  }

  public void login(final Activity mTopActivity, final IDKSDKCallBack loginCallback) {
    sdkApi.login(mTopActivity, loginCallback);
  }

  /**
   * Entry point for SDK startup. It stores the activity, callback and flag, then either runs
   * startInit or answers the callback at once with a 1001 response.
   */
  public void initSdk(Activity mTopActivity, boolean initFlag, DKPlatformSettings.SdkMode sdkMode, IDKSDKCallBack callback) {
    this.currentActivity = mTopActivity;
    this.callBack = callback;
    this.initFlag = initFlag;

    LOG.info("initSDK  time = " + System.currentTimeMillis());

    /*
     * 无网络下处理
     */
    if (NetworkUtil.isNetworkAvailable(mTopActivity) || !checkAuthState()) {
      // This branch runs when the network is up, or when offline but an auth state is stored
      // (checkAuthState returns false). checkAuthState is skipped entirely whenever the network is
      // available.
      PlatformController.getInstance().setAppContext(mTopActivity.getApplicationContext());
      Context applicationContext = mTopActivity.getApplicationContext();
      // Registers a fresh ForegroundTracker on every initSdk call that reaches this branch.
      if (null != applicationContext && applicationContext instanceof Application){
        ForegroundTracker foregroundTracker = new ForegroundTracker();
        ((Application)applicationContext).registerActivityLifecycleCallbacks(foregroundTracker);
      }
      PreferenceHelper.getInstance(mTopActivity).getBoolean("already_apply_permiss");
      startInit(mTopActivity, initFlag, sdkMode, callback);
    } else {
      // Offline with no stored auth state: checkAuthState has already launched the network error
      // page, and the callback gets a 1001 response instead of an init.
      PlatformController.getInstance().setAppContext(mTopActivity.getApplicationContext());
      String message = RequestDataFactory.getInstance().createRequest(1001, "", "", "");
      callback.onResponse(message);
    }
  }

  public void attachApplication(Application application) {
    sdkApi.attachApplication(application);
  }

  public void attachContext(Context mContext) {
    sdkApi.attachContext(mContext);
  }

  public void checkUpdate(Context mTopActivity, IDKSDKCallBack update) {
    sdkApi.checkUpdate(mTopActivity, update);
  }

  public void invokeAction(Context mTopActivity, String action, int source, IDKSDKCallBack actionCallback) {
    sdkApi.invokeAction(mTopActivity, action, source, actionCallback);
  }

  public void registerCallBack(IDKSDKCallBack sdkCallBack) {
    sdkApi.registerCallBack(sdkCallBack);
  }

  public void switchAccount(Activity mTopActivity, IDKSDKCallBack actvSDKCallBack) {
    sdkApi.switchAccount(mTopActivity, actvSDKCallBack);
  }

  public void onCreate(Context activity) {
    sdkApi.onCreate(activity);
  }

  public void queryUser(Context mTopActivity, IDKSDKCallBack callback) {
    sdkApi.queryUser(mTopActivity, callback);
  }

  /**
   * Returns true after showing the network error page when no "fcmauthstate" value is stored (read
   * as -1). Any stored value, including 0, returns false. initSdk reads false as permission to
   * init while offline.
   */
  public boolean checkAuthState() {
    // 该权限的检测 不需要走网络
    boolean auth = true;
    synchronized (this) {
      int authState = PreferenceHelper.getInstance(currentActivity).getInt("fcmauthstate", -1);
      Log.e("xiaoma", "" + authState);
      if (authState == -1) {
        this.showNetworkError();
        auth = true;
      } else
        auth = false;
    }
    return auth;
  }

  public void openCenter(Activity mTopActivity, IDKSDKCallBack openCenterCallBack) {
    sdkApi.openCenter(mTopActivity, openCenterCallBack);
  }

  public void queryBalance(Context mTopActivity, IDKSDKCallBack balanceCallBack) {
    sdkApi.queryBalance(mTopActivity, balanceCallBack);
  }

  /**
   * Launches NetworkErrorActivity at most once until dismissNetworkError clears the flag.
   */
  public void showNetworkError() {
    if (this.networkErrorShown) {
      return;
    }
    // instanceof is false for null, so this check also covers a currentActivity that initSdk has
    // not set yet.
    if (!(this.currentActivity instanceof Activity)) {
      return;
    }

    networkErrorShown = true;
    Intent intent = new Intent(this.currentActivity, NetworkErrorActivity.class);
    currentActivity.startActivity(intent);

  }

  public void queryOrder(Context mTopActivity, IDKSDKCallBack orderCallBack) {
    sdkApi.queryOrder(mTopActivity, orderCallBack);
  }

  public void dismissNetworkError() {
    if (currentActivity == null)
      return;
    if (!(currentActivity instanceof Activity)) {
      return;
    }

    // The flag is cleared only when a live, not-finishing error activity exists; otherwise it
    // keeps its value, so showNetworkError stays blocked.
    if (NetworkErrorActivity.instance != null && !NetworkErrorActivity.instance.isFinishing()) {
      NetworkErrorActivity.instance.finish();
      this.networkErrorShown = false;
      return;
    }
  }

  public void bindAccount(Context mTopActivity, IDKSDKCallBack bindCallBack) {
    sdkApi.bindAccount(mTopActivity, bindCallBack);

  }

  public void exitGame(Context context, IDKSDKCallBack exitGameCallback) {
    sdkApi.exitGame(context, exitGameCallback);
  }

  public boolean isLogin() {
    return sdkApi.isLogin();
  }

  public PlatformController getController() {
    return PlatformController.getInstance();
  }

  public EventReporter getEventReporter() {
    return eventReporter;
  }

  public boolean getInitFlag() {
    return initFlag;
  }
}

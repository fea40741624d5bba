/*
 * Contract for the object that SdkManager forwards its calls to. SdkManager's constructor takes
 * PlatformController.getInstance() as the implementation. SdkManager's pay, login, query, account
 * and exit methods pass their arguments straight through to the matching method here. Most of
 * these operations take an IDKSDKCallBack, while initSdk takes an InitCallback instead.
 */
package com.bridetra.platform.single.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.InitCallback;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;

/**
 * SDK 代理对象
 */
public interface SdkApi {

  /**
   * LogoTimerHandler calls this when the logo-finish message is handled, before the logo is
   * dismissed.
   */
  void release();

  /**
   * SdkManager.startInit calls this after any logo dialog is shown, passing a LoadCompleteCallback
   * that reveals the logo layout when init completes.
   */
  void initSdk(Activity mTopActivity, boolean initFlag, DKPlatformSettings.SdkMode sdkMode, InitCallback logoFinishCallback);

  void attachApplication(Application application);

  void attachContext(Context context);

  void checkUpdate(Context context, IDKSDKCallBack update);

  void pay(Context context, GamePropsInfo props, DKCMMdoData mdoData, DKCMYBKData ybkData, IDKSDKCallBack payCallbck);

  void payWithExtra(Context context, GamePropsInfo props, DKCMMdoData mdoData, DKCMYBKData ybkData, IDKSDKCallBack payCallbck, String extraData);

  /**
   * The action name and the source code, matching SdkManager.invokeAction.
   */
  void invokeAction(Context context, String action, int source, IDKSDKCallBack actionCallback);

  /**
   * SdkManager.registerCallBack forwards its argument here unchanged.
   */
  void registerCallBack(IDKSDKCallBack sdkCallBack);

  /**
   * SdkManager.startInit treats false as the signal to stop init, finish the activity and kill the
   * process two seconds later.
   */
  boolean isSuspendShown(Activity activity);

  void switchAccount(Activity activity, IDKSDKCallBack actvSDKCallBack);

  void onCreate(Context context);

  void login(Activity mTopActivity, IDKSDKCallBack loginCallback);

  void queryUser(Context context, IDKSDKCallBack callback);

  boolean isLogin();

  void openCenter(Activity mTopActivity, IDKSDKCallBack openCenterCallBack);

  void queryBalance(Context context, IDKSDKCallBack balanceCallBack);

  void queryOrder(Context context, IDKSDKCallBack orderCallBack);

  void bindAccount(Context context, IDKSDKCallBack bindCallBack);

  void exitGame(Context context, IDKSDKCallBack exitGameCallBack);
}

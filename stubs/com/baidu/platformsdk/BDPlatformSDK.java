/*
 * Stand-in for the sign-in platform SDK: a sign-in service is not rebuilt here. It keeps its state
 * in memory and answers at once: login makes a guest user unless a test's own call named one.
 */
package com.baidu.platformsdk;

import android.content.Context;

public class BDPlatformSDK {
	private static final BDPlatformSDK INSTANCE = new BDPlatformSDK();
	private BDPlatformUser user;
	private BDPlatformUser nextUser;
	private ICallback<BDPlatformUser> accountListener;
	private int guestCount;

	public static BDPlatformSDK getInstance() {
		return INSTANCE;
	}

	/** A test's own call: the user the next login signs in. */
	public void setNextUser(BDPlatformUser nextUser) {
		this.nextUser = nextUser;
	}

	/** Hears each account change: the user after it, or null on logout. */
	public void setAccountListener(ICallback<BDPlatformUser> listener) {
		this.accountListener = listener;
	}

	private void changed(BDPlatformUser user) {
		if (accountListener != null) {
			accountListener.onCallback(0, "account changed", user);
		}
	}

	public void login(Context context, ICallback<BDPlatformUser> callback) {
		user = nextUser != null ? nextUser : new BDPlatformUser("guest" + (++guestCount), "Guest " + guestCount, true, 0, false);
		nextUser = null;
		callback.onCallback(0, "login", user);
		changed(user);
	}

	public void logout() {
		user = null;
		changed(null);
	}

	public boolean isLogined(Context context) {
		return user != null;
	}

	public BDPlatformUser getLoginUserInternal(Context context) {
		return user;
	}

	/** Turns the guest into a full member; fails for no user or a full member. */
	public void guestToFullMember(Context context, ICallback<BDPlatformUser> callback, int source) {
		if (user == null || !user.isGuest()) {
			callback.onCallback(-1, "not a guest", user);
			return;
		}
		user.setGuest(false);
		callback.onCallback(0, "full member", user);
		changed(user);
	}

	/** The user center: answers with the current user. */
	public void openUserCenter(Context context, ICallback<BDPlatformUser> callback) {
		callback.onCallback(user == null ? -1 : 0, "center", user);
	}

	/** The balance is kept per sign-in service; this one starts every user at 0. */
	public void queryBalance(Context context, ICallback<Long> callback) {
		callback.onCallback(user == null ? -1 : 0, "balance", 0L);
	}

	/** No update service here: the game is always current. */
	public void checkUpdate(Context context, ICallback<Boolean> callback) {
		callback.onCallback(0, "no update", Boolean.FALSE);
	}
}

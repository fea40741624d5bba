package com.bridetra.platform.single.page;

import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.core.PlatformController;
import com.bridetra.platform.single.ui.DKContainerActivity;

/**
 * Opens the SDK's pages from the application context.
 */
public class PageNavigator {
	private static final PageNavigator INSTANCE = new PageNavigator();

	public static PageNavigator getInstance() {
		return INSTANCE;
	}

	/** Opens page pageType (6: the anti-addiction page) with today's used time in seconds. */
	public void openPage(int usedTime, int pageType) {
		Context context = PlatformController.getInstance().getAppContext();
		// The context is the application's, not an activity, so startActivity needs
		// FLAG_ACTIVITY_NEW_TASK or it throws. usedTime is read only by page 6.
		context.startActivity(new Intent(context, DKContainerActivity.class)
				.putExtra(DKContainerActivity.EXTRA_PAGE, pageType)
				.putExtra(DKContainerActivity.EXTRA_USED_TIME, usedTime)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

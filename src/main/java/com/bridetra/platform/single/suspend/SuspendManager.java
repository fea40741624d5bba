/*
 * Adds a floating button to a game activity through ActivityViewManager. A tap on it opens the
 * user center, and the center's response goes on to the account callback if one is set.
 */
package com.bridetra.platform.single.suspend;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bridetra.platform.single.core.PlatformController;
import com.bridetra.platform.single.display.ActivityViewManager;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The SDK's floating button on the game's activity; a tap opens the user center.
 */
public class SuspendManager {
	private static final SuspendManager INSTANCE = new SuspendManager();

	public static SuspendManager getInstance() {
		return INSTANCE;
	}

	/** Whether the button shows: not on a missing or finishing activity. */
	public boolean showSuspendView(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		ActivityViewManager manager = ActivityViewManager.getInstance(activity);
		// If the manager already holds any view, the call counts as shown, so repeated calls add
		// no second button.
		if (!manager.getViews().isEmpty()) {
			return true;
		}
		Button button = new Button(activity);
		button.setText(ResourceUtil.getStringId(activity, "dk_suspend"));
		button.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_button_bg"));
		button.setTextColor(0xFFFFFFFF);
		button.setOnClickListener(v -> {
			PlatformController controller = PlatformController.getInstance();
			controller.openCenter(activity, response -> {
				// When no account callback is set, the user center's response is dropped.
				if (controller.getAccountCallback() != null) {
					controller.getAccountCallback().onResponse(response);
				}
			});
		});
		// The button keeps its own size and sits in the activity's top start corner.
		manager.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		return true;
	}
}

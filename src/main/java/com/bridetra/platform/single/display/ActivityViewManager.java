/*
 * Keeps one manager per activity. addView puts views on the window's decor view, above the
 * content, and remembers them. onActivityFinish detaches them all and removes the activity's
 * entry, so a later getInstance for that activity starts with an empty list.
 */
package com.bridetra.platform.single.display;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The SDK's views on one activity (the suspend view), added over its content.
 */
public class ActivityViewManager {
	private static final WeakHashMap<Activity, ActivityViewManager> MANAGERS = new WeakHashMap<>();
	private final Activity activity;
	private final List<View> views = new ArrayList<>();

	private ActivityViewManager(Activity activity) {
		this.activity = activity;
	}

	public static synchronized ActivityViewManager getInstance(Activity activity) {
		ActivityViewManager manager = MANAGERS.get(activity);
		if (manager == null) {
			manager = new ActivityViewManager(activity);
			MANAGERS.put(activity, manager);
		}
		return manager;
	}

	public void addView(View view, FrameLayout.LayoutParams params) {
		((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
		views.add(view);
	}

	public List<View> getViews() {
		return views;
	}

	/** Removes the SDK's views from the finished activity. */
	public void onActivityFinish() {
		for (View view : views) {
			// Views that have already been detached elsewhere are skipped instead of removed
			// twice.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		views.clear();
		// Uses the same class lock as the static synchronized getInstance, so a removal and a
		// lookup cannot interleave.
		synchronized (ActivityViewManager.class) {
			MANAGERS.remove(activity);
		}
	}
}

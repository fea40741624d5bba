/*
 * Resolves resource ids by name and type in the context's own package. Layouts, strings,
 * drawables, styles and view ids are found this way without compile-time R references.
 */
package com.bridetra.platform.single.util;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the app that packages them.
 */
public class ResourceUtil {

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource has that name and type, so callers get 0 rather
		// than an exception.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStyle(Context context, String name) {
		return getId(context, name, "style");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}
}

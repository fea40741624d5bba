package com.bridetra.platform.single.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The logo: the logo layout (hidden until init completes, tap to skip) and the loading text.
 */
public class DKLogoView extends RelativeLayout {

	/**
	 * Inflates dk_logo with this view as the parent, so the layout's views become children of this
	 * view.
	 */
	public DKLogoView(Context context) {
		super(context);
		View.inflate(context, ResourceUtil.getLayoutId(context, "dk_logo"), this);
	}
}

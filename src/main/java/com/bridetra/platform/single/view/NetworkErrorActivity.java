/*
 * Shows the network error layout and keeps the live page in the static instance, so other code can
 * reach it while the page exists.
 */
package com.bridetra.platform.single.view;

import android.app.Activity;
import android.os.Bundle;

import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The network error page; instance is the live one.
 */
public class NetworkErrorActivity extends Activity {
	public static NetworkErrorActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "dk_network_error"));
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if it still points here, so an older page's late onDestroy leaves
		// a newer page's reference in place.
		if (instance == this) {
			instance = null;
		}
	}
}

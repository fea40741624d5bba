/*
 * Builds and shows the SDK's one-button dialog: with() wraps an Activity, setContent() stores all
 * texts and options in one call, and create() inflates the layout, binds the stored values, shows
 * the dialog and returns it. create() reads only the stored fields, so setContent() has to run
 * first; otherwise title, text, button and tag stay null and cancelable stays false.
 */
package com.bridetra.platform.single.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bridetra.platform.single.util.DKStringUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The SDK's dialog: a head with the title, the text and one button. create() shows it.
 */
public class DialogBuilder {
	private final Activity activity;
	private String title;
	private String text;
	private String button;
	private View.OnClickListener listener;
	private boolean cancelable;
	private String tag;

	private DialogBuilder(Activity activity) {
		this.activity = activity;
	}

	public static DialogBuilder with(Activity activity) {
		return new DialogBuilder(activity);
	}

	/** An empty button text gets the SDK's word for OK; a click dismisses the dialog, then calls listener. */
	public DialogBuilder setContent(String title, String text, String button, View.OnClickListener listener,
			boolean cancelable, String tag) {
		this.title = title;
		this.text = text;
		this.button = button;
		this.listener = listener;
		this.cancelable = cancelable;
		this.tag = tag;
		return this;
	}

	public Dialog create() {
		final Dialog dialog = new Dialog(activity, ResourceUtil.getStyle(activity, "DK.Theme.NoBackGround"));
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_dialog"));
		// When false, the back key and a touch outside don't cancel the dialog, so the button is
		// the only way to close it.
		dialog.setCancelable(cancelable);
		((TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_tv_title"))).setText(title);
		((TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_tv_main"))).setText(text);
		TextView buttonView = dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_btn"));
		if (DKStringUtil.isEmpty(button)) {
			buttonView.setText(ResourceUtil.getStringId(activity, "dk_dialog_ok"));
		} else {
			buttonView.setText(button);
		}
		// The lambda captures this call's dialog, so calling create() twice shows two dialogs,
		// each closed by its own button.
		buttonView.setOnClickListener(v -> {
			dialog.dismiss();
			if (listener != null) {
				listener.onClick(v);
			}
		});
		// tag feeds only this debug line and has no effect on the dialog.
		Logger.getLogger("DialogBuilder").debug("show " + tag);
		dialog.show();
		return dialog;
	}
}

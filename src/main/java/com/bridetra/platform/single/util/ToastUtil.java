package com.bridetra.platform.single.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Tells the player that request action failed: the message, or the string messageId names.
	 */
	public static void showRequestError(Activity activity, int action, int errorCode, int messageId, String message) {
		if (activity == null) {
			// No activity: nothing is shown or logged.
			return;
		}
		Logger.getLogger("ToastUtil").error("request " + action + " failed: " + errorCode + " " + message);
		// message wins when it has text; with messageId 0, message is shown even when it is blank.
		String text = DKStringUtil.haveContent(message) || messageId == 0 ? message : activity.getString(messageId);
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}

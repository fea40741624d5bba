package com.bridetra.platform.single.network;

import com.bridetra.platform.single.network.response.ResponseData;

/**
 * What HttpClient tells the sender of a request, on the main thread.
 */
public interface RequestCallback {

	/**
	 * requestId pairs each callback with its request; requestCode is the code the sender passed
	 * along.
	 */
	enum RequestProgress {
		STARTED, FINISHED
	}

	void onRequestSuccess(int requestId, ResponseData responseData, int requestCode);

	/**
	 * messageId names a string resource; ToastUtil shows message instead when message has text.
	 */
	void onRequestFailed(int requestId, int errorCode, int messageId, String message);

	void onRequestProgress(RequestProgress progress, int requestId);

	void onDownloadProgress(long totalLength, long downLength, int requestId);
}

/*
 * Sends each request as a JSON POST on a shared thread pool, parses a 200 answer into the response
 * type its request id selects, and posts the result to the main thread. The callback hears STARTED
 * on the caller's thread before the request leaves. It then hears FINISHED, followed by exactly
 * one of success or failure. Every status other than 200 and every exception, parse errors
 * included, ends in onRequestFailed.
 */
package com.bridetra.platform.single.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.single.core.PlatformController;
import com.bridetra.platform.single.network.response.AlipayOrderResponse;
import com.bridetra.platform.single.network.response.HeartbeatResponse;
import com.bridetra.platform.single.network.response.MakeOrderResponse;
import com.bridetra.platform.single.network.response.OrderQueryResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.util.ResourceUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs JSON to the platform server on a worker thread and answers on the main thread.
 */
public class HttpClient {
	/**
	 * When set (for example "http://127.0.0.1:8080"), it replaces the scheme and host of every
	 * URL.
	 */
	public static final String SERVER_PROPERTY = "dk.server.url";
	private static final HttpClient INSTANCE = new HttpClient();
	/**
	 * A cached pool runs concurrent requests on separate threads and reuses idle ones.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static HttpClient getInstance() {
		return INSTANCE;
	}

	static String resolve(String url) throws Exception {
		String server = System.getProperty(SERVER_PROPERTY);
		return server == null || server.isEmpty() ? url : server + new URL(url).getFile();
	}

	private static ResponseData newResponse(int requestId) {
		// Only these four request ids get a specific response type. Any other id is parsed as a
		// plain ResponseData.
		switch (requestId) {
			case 603:
				return new HeartbeatResponse();
			case 4:
				return new OrderQueryResponse();
			case 3:
				return new MakeOrderResponse();
			case 174:
				return new AlipayOrderResponse();
			default:
				return new ResponseData();
		}
	}

	public void sendRequest(final String url, final int requestId, final String data, final RequestCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Sent synchronously on the calling thread, before any network work is queued.
		callback.onRequestProgress(RequestCallback.RequestProgress.STARTED, requestId);
		executor.execute(() -> {
			// Stays -1 when the exception comes before a response code, so such failures report
			// -1.
			int status = -1;
			String error;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
				// A timeout on connecting or reading throws, and the failure path handles it.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = conn.getOutputStream()) {
					// A null data string throws here and ends in onRequestFailed with status -1.
					out.write(data.getBytes("UTF-8"));
				}
				status = conn.getResponseCode();
				if (status == 200) {
					final ResponseData response = newResponse(requestId);
					try (InputStream in = conn.getInputStream()) {
						// The "\A" delimiter reads the whole body as one token. An empty body
						// makes next() throw, so a 200 with no body still ends in failure with
						// code 200.
						response.parse(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
					}
					main.post(() -> {
						callback.onRequestProgress(RequestCallback.RequestProgress.FINISHED, requestId);
						callback.onRequestSuccess(requestId, response, 0);
					});
					return;
				}
				// Example: a 404 gives the message "HTTP 404" and the error code 404.
				error = "HTTP " + status;
			} catch (Exception e) {
				error = e.toString();
			}
			final int errorCode = status;
			final String message = error;
			main.post(() -> {
				Context context = PlatformController.getInstance().getAppContext();
				// The string id is 0 when no application context has been set yet. The lookup runs
				// on the main thread.
				int messageId = context == null ? 0 : ResourceUtil.getStringId(context, "remote_call_failed");
				callback.onRequestProgress(RequestCallback.RequestProgress.FINISHED, requestId);
				callback.onRequestFailed(requestId, errorCode, messageId, message);
			});
		});
	}
}

package com.bridetra.platform.single.request;

import android.content.Context;

import com.bridetra.platform.single.core.PlatformController;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.service.PreventAddicteService;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON that goes to the platform server, and the answers the game's callback gets.
 */
public class RequestDataFactory {
	private static final RequestDataFactory INSTANCE = new RequestDataFactory();

	public static RequestDataFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * pairs alternates key and value, keys as Strings; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static String json(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				// A null value goes out as an empty string, never as JSON null.
				json.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
			}
		} catch (JSONException e) {
			// put fails only on values JSON cannot hold, such as a NaN double.
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}

	/**
	 * The answer the game's callback gets: the code, and the user's uid, name and the call's data
	 * (the token on login) where the call has them.
	 */
	public String createRequest(int code, String uid, String name, String data) {
		return json("code", code, "uid", uid, "name", name, "data", data);
	}

	/**
	 * Today's play time in seconds, which the server counts against a minor's daily limit, and the
	 * adult flag that login saved.
	 */
	public String buildHeartbeatData() {
		Context context = PlatformController.getInstance().getAppContext();
		PreferenceHelper prefs = PreferenceHelper.getInstance(context);
		// used_time is 0 when nothing was saved; adult reads false until login saves it.
		return json("used_time", prefs.getInt(PreventAddicteService.USED_TIME_KEY, 0), "device", context.getPackageName(),
				"channel", DKSingleSDKSettings.SDK_CHANNELID, "adult", prefs.getBoolean("adult"));
	}

	public String buildOrderQueryData(String orderId, int payChannel) {
		return json("order_id", orderId, "pay_channel", payChannel);
	}

	public String buildAlipayOrderRequest(String orderId, String price, String productId, String productName, String extra) {
		// The pay channel is always "alipay", whatever the order's own channel is.
		return json("order_id", orderId, "price", price, "product_id", productId, "product_name", productName,
				"extra", extra, "pay_channel", "alipay");
	}

	public String buildMakeOrderRequest(String payChannel, String orderId, String price, String productId, String productName,
			String desc, String extra) {
		return json("order_id", orderId, "pay_channel", payChannel, "price", price, "product_id", productId,
				"product_name", productName, "order_desc", desc, "extra", extra);
	}

	public String buildCardRechargeData(String orderId, String cardNo, String cardPassword) {
		return json("order_id", orderId, "card_no", cardNo, "card_pwd", cardPassword);
	}

	public String buildOrderBody(String productId, String extra, String payChannel) {
		// With SDK_CHANNELID "c9", ("p1", null, "alipay") gives "p1||alipay|c9"; a field holding
		// '|' would shift the others.
		return productId + "|" + (extra == null ? "" : extra) + "|" + payChannel + "|" + DKSingleSDKSettings.SDK_CHANNELID;
	}

	/**
	 * The pay answer: 3010 paid, 3011 failed, 3012 cancelled, 3014 submitted.
	 */
	public String buildRechargeResult(int code, DKOrderInfoData orderInfo) {
		// Without order info only the code goes back, e.g. {"code":3012}.
		if (orderInfo == null) {
			return json("code", code);
		}
		// A null status, as report leaves on 3014, goes out as an empty string.
		return json("code", code, "order_id", orderInfo.getDkOrderId(), "product_id", orderInfo.getDkOrderProductId(),
				"price", orderInfo.getDkOrderPrice(), "pay_channel", orderInfo.getDkOrderPayChannel(),
				"status", orderInfo.getDkOrderStatus());
	}
}

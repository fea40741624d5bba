/*
 * One activity serves two pages, chosen by the page extra. The anti-addiction page shows the used
 * time and loads the stored alert URL. The pay page, the default, shows the product and a button
 * per channel, and each button shows the loading view and forwards an event with its data to the
 * pay controller. Card payments take two rounds. The upload event submits the order, and after a
 * success with order status 1, handleEvent sends the card data; the end event then reports the
 * outcome through BasePayment.report. The card order, channel, number and password stay in fields
 * between the rounds.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.controller.EventSource;
import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.core.PlatformController;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.model.OrderData;
import com.bridetra.platform.single.network.response.MakeOrderResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.pay.BasePayment;
import com.bridetra.platform.single.request.RequestDataFactory;
import com.bridetra.platform.single.util.PreferenceHelper;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The SDK's pages: the pay page (PAGE_PAY) and the anti-addiction page (PAGE_ADDICTION).
 */
public class DKContainerActivity extends Activity implements EventSource {
	public static final String EXTRA_PAGE = "page_type";
	public static final String EXTRA_USED_TIME = "used_time";
	public static final int PAGE_PAY = 1;
	public static final int PAGE_ADDICTION = 6;

	private View loading;
	private OrderData cardOrder;
	private int cardChannel;
	private String cardNo;
	private String cardPassword;

	private View view(String name) {
		return findViewById(ResourceUtil.getViewId(this, name));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing page extra means the pay page.
		if (getIntent().getIntExtra(EXTRA_PAGE, PAGE_PAY) == PAGE_ADDICTION) {
			setContentView(ResourceUtil.getLayoutId(this, "dk_addiction_page"));
			((TextView) view("dk_used_time")).setText(getString(ResourceUtil.getStringId(this, "dk_used_time"),
					getIntent().getIntExtra(EXTRA_USED_TIME, 0)));
			((WebView) view("dk_alert_web")).loadUrl(PreferenceHelper.getInstance(this).getString("ad_alert_url"));
			// This returns before setActivity, so the anti-addiction page never becomes the
			// controller's activity.
			return;
		}
		final PlatformController controller = PlatformController.getInstance();
		// Registered here so that BasePayment.report can reach dismissLoading; onDestroy clears
		// the registration.
		controller.setActivity(this);
		setContentView(ResourceUtil.getLayoutId(this, "dk_pay_page"));
		GamePropsInfo props = controller.getPayProps();
		((TextView) view("dk_pay_item")).setText(props.getTitle() + "  " + props.getPrice());
		loading = view("dk_pay_loading");
		// The Alipay and card buttons do not go through offer, so their visibility is whatever the
		// layout sets.
		view("dk_pay_alipay").setOnClickListener(v -> send(EventType.ET_GOAlipayView, controller.newOrder("alipay")));
		view("dk_pay_gamecard").setOnClickListener(
				v -> payByCard(EventType.ET_UploadGameCardPay, "gamecard", DKOrderPayChannelData.DK_ORDER_CHANNEL_GAMECARD));
		view("dk_pay_yeecard").setOnClickListener(
				v -> payByCard(EventType.ET_UploadYeeCardPay, "yeecard", DKOrderPayChannelData.DK_ORDER_CHANNEL_YEECARD));
		offer("dk_pay_sms", controller.getMdoData() != null, v -> send(EventType.ET_ConfirmSendSMS, controller.getMdoData()));
		offer("dk_pay_ybk", controller.getYbkData() != null, v -> send(EventType.ET_CM_YBK_VIEW, controller.getYbkData()));
		offer("dk_pay_woreader", true, v -> send(EventType.ET_GOWoReaderView, controller.newOrder("woreader")));
		// The Tencent button shows only when the stored tencentpay_type is 4, and the default 0
		// hides it.
		offer("dk_pay_tencent", PreferenceHelper.getInstance(this).getInt("tencentpay_type", 0) == 4,
				v -> send(EventType.ET_GOTencentMMView, controller.newOrder("tencent")));
	}

	private void offer(String button, boolean offered, View.OnClickListener tap) {
		// A hidden button still gets its listener, but it cannot be tapped while it is GONE.
		view(button).setVisibility(offered ? View.VISIBLE : View.GONE);
		view(button).setOnClickListener(tap);
	}

	private void send(EventType event, Object data) {
		// The loading view stays up until dismissLoading runs, from report or from an error in
		// handleEvent.
		loading.setVisibility(View.VISIBLE);
		PlatformController.getInstance().getPayController().onEvent(this, event, data, PAGE_PAY);
	}

	/** An empty card field is refused here and nothing is sent. */
	private void payByCard(EventType uploadEvent, String payChannel, int channel) {
		cardNo = ((TextView) view("dk_pay_card_number")).getText().toString().trim();
		cardPassword = ((TextView) view("dk_pay_card_password")).getText().toString().trim();
		// Both fields are trimmed first, so input made only of whitespace counts as empty.
		if (cardNo.isEmpty() || cardPassword.isEmpty()) {
			Toast.makeText(this, ResourceUtil.getStringId(this, "dk_pay_card_empty"), Toast.LENGTH_SHORT).show();
			return;
		}
		cardOrder = PlatformController.getInstance().newOrder(payChannel);
		cardChannel = channel;
		// The upload event carries the makeOrder JSON, and the card number and password wait in
		// fields for the second round.
		send(uploadEvent, RequestDataFactory.getInstance().buildMakeOrderRequest(payChannel, cardOrder.orderId,
				cardOrder.price, cardOrder.productId, cardOrder.productName, cardOrder.orderDesc, cardOrder.extraInfo));
	}

	public void dismissLoading() {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	/** The card channels' steps; a failed request comes as the message's string id and is shown. */
	public void handleEvent(EventSource source, EventType type, Object obj, int requestCode) {
		// An Integer is the string id of a failed request's message. Anything else is cast to
		// ResponseData.
		if (obj instanceof Integer) {
			dismissLoading();
			Toast.makeText(this, (Integer) obj, Toast.LENGTH_SHORT).show();
			return;
		}
		ResponseData response = (ResponseData) obj;
		switch (type) {
			case ET_UploadGameCardPayEnd:
			case ET_UploadEndPay:
				// Only error 0 with order status 1 lets the card data go out. For example, error 0
				// with status 3 is reported as failed (3011).
				if (response.getErrorCode() == 0 && ((MakeOrderResponse) response).getOrderStatus() == 1) {
					PlatformController.getInstance().getPayController().onEvent(this,
							type == EventType.ET_UploadEndPay ? EventType.ET_StartYeeCardPay : EventType.ET_StartGameCardPay,
							RequestDataFactory.getInstance().buildCardRechargeData(cardOrder.orderId, cardNo, cardPassword), requestCode);
				} else {
					BasePayment.report(cardOrder, cardChannel, 3011);
				}
				break;
			case ET_EndGameCardPay:
			case ET_EndYeeCardPay:
				// Error code 0 reports submitted (3014), not paid, and any other code reports
				// failed (3011).
				BasePayment.report(cardOrder, cardChannel, response.getErrorCode() == 0 ? 3014 : 3011);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The registration is cleared only when this page is still the registered one, so a newer
		// page's registration survives.
		if (PlatformController.getInstance().getActivity() == this) {
			PlatformController.getInstance().setActivity(null);
		}
	}
}

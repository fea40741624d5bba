/*
 * Sends one game card payment request and relays the reply as an event. execute stores the view,
 * event, request parameters and source id, then posts to MAKE_ORDER_URL as action 3 for the upload
 * event, or to the card recharge endpoint as action 5 for the start event. The callbacks branch on
 * the stored currentEvent, not on the action number, so a reply is routed with whatever the latest
 * execute stored.
 */
package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.controller.EventSource;
import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.network.HttpClient;
import com.bridetra.platform.single.network.RequestCallback;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.util.Logger;

public class GameCardPayment extends BasePayment implements RequestCallback {

	EventType uploadEvent = EventType.ET_UploadGameCardPay;
	EventType uploadEndEvent = EventType.ET_UploadGameCardPayEnd;
	EventType startEvent = EventType.ET_StartGameCardPay;
	EventType endEvent = EventType.ET_EndGameCardPay;
	private EventSource payView;
	private EventType currentEvent;
	private String requestParams;
	private int sourceId;
	Logger logger = Logger.getLogger(getClass().getName());
	@Override
	public void onRequestFailed(int action, int errorcode,
			int messageId, String message) {
		
		// A failed upload dispatches the upload event itself, carrying messageId; a failed start
		// dispatches the end event.
		if (uploadEvent == currentEvent) {
			//上报游戏点卡充值订单失败
			SdkManager.getInstance().getController()
            .dispatchEvent(uploadEvent, messageId, sourceId);
			
		} else if (startEvent == currentEvent) {
			
			SdkManager.getInstance().getController()
			.dispatchEvent(endEvent, messageId, sourceId);
		}
	}

	@Override
	public void onRequestSuccess(int action, ResponseData responseData,
			int id) {
		
		// On success the raw response goes to the container activity, tagged with the end event
		// that matches the request.
		if (uploadEvent == currentEvent) {
			//上报游戏点卡成功,下发第三方充值需要的数据到UI层
            SdkManager.getInstance().getController().getActivity()
            .handleEvent(payView, uploadEndEvent,
                    responseData, sourceId);
		
		} else if (startEvent == currentEvent) {
			
			//点卡充值结束并且要下发第三方需要的数据
			SdkManager.getInstance().getController().getActivity()
			.handleEvent(payView,
					endEvent, responseData, sourceId);
			
		}
		

	}

	@Override
	public void onRequestProgress(RequestCallback.RequestProgress progress, int id) {
		
		
	}

	@Override
	public void onDownloadProgress(long totleLength, long downLength,
			int id) {
		
	}

	@Override
	public void execute(Object... data) {
		// Argument order is view, event, request parameters (taken via toString), then an Integer
		// source id.
		payView = (EventSource) data[0];
        currentEvent = (EventType) data[1];
		requestParams = data[2].toString();
		sourceId = (Integer) data[3];

        // Events other than upload and start send nothing, and no callback follows.
        if (uploadEvent == currentEvent) {
            
            HttpClient.getInstance().sendRequest(MAKE_ORDER_URL, 3, requestParams, this);
			
		} else if (startEvent == currentEvent) {
			
			HttpClient.getInstance().sendRequest("https://gamesdk.payhost.example/standalone/cardRecharge", 5, requestParams, this);
			
		}
	}
}

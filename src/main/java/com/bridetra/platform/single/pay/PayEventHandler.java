/*
 * Receives a pay event from an event source, with the event's data and the request code.
 */
package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.controller.EventSource;
import com.bridetra.platform.single.controller.EventType;

public interface PayEventHandler {
	void onEvent(EventSource source, EventType event, Object obj, int requestCode);
}

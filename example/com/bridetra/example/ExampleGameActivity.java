package com.bridetra.example;

import android.app.Activity;
import android.os.Bundle;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.GamePropsInfo;

/**
 * The example game: inits the SDK, then logs in, pays for an item and asks for its last order.
 */
public class ExampleGameActivity extends Activity {
	/**
	 * Every SDK answer in this example goes to stdout through this one callback.
	 */
	private final IDKSDKCallBack printer = response -> System.out.println("SDK answered: " + response);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SdkManager sdk = SdkManager.getInstance();
		sdk.initSdk(this, true, DKPlatformSettings.SdkMode.SDK_PAY, response -> {
			printer.onResponse(response);
			// The calls run only when the init answer contains "5001", and login, pay and
			// queryOrder are issued together, none waiting for another's answer.
			if (response.contains("5001")) {
				sdk.login(this, printer);
				sdk.pay(this, new GamePropsInfo("gem10", "1.00", "10 gems", "level=3"), null, null, printer);
				sdk.queryOrder(this, printer);
			}
		});
	}
}

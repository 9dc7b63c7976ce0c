// Stand-in for the Facebook SDK's AppEventsLogger: app events are recorded in the log (tag
// "AppEventsLogger"); there is no server.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";
	private final String applicationId;
	private final AccessToken token;

	private AppEventsLogger(String applicationId, AccessToken token) {
		this.applicationId = applicationId;
		this.token = token;
	}

	public static void activateApp(Context context, String applicationId) {
		Log.i(TAG, "activateApp app=" + applicationId + " package=" + context.getPackageName());
	}

	/**
	 * The context is ignored in this stub, while the SDK's logger uses it to tie its events to the
	 * app.
	 */
	public static AppEventsLogger newLogger(Context context, String applicationId, AccessToken token) {
		return new AppEventsLogger(applicationId, token);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		if (purchaseAmount == null || currency == null) {
			throw new IllegalArgumentException("purchaseAmount and currency cannot be null");
		}
		Log.i(TAG, "fb_mobile_purchase app=" + applicationId + " user=" + (token == null ? "none" : token.getUserId())
				+ " value=" + purchaseAmount.setScale(2, java.math.RoundingMode.HALF_UP) + " currency=" + currency.getCurrencyCode());
	}
}

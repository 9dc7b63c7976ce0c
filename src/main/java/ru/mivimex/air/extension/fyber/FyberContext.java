/*
 * Wraps the Fyber offer wall: init starts the SDK with an app, user and security token,
 * isOfferwallAvailable requests offers and reports back through an event, and showOfferwall opens
 * what that request returned. They must run in that order, since the intent stored by a successful
 * request is the only state showOfferwall uses; before it, or after an empty or failed request
 * clears it, showOfferwall does nothing.
 */
package ru.mivimex.air.extension.fyber;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.ExtensionContext;

public class FyberContext extends ExtensionContext {

	private static final String TAG = "FyberContext";

	/**
	 * Intent from the latest successful offer request; reset to null when a later request finds
	 * nothing or fails.
	 */
	private Intent offerwallIntent;
	
	public static String OFFERWALL_AVAILABLE = "fyber_offerwall_available";
	public static String OFFERWALL_NOT_AVAILABLE = "fyber_offerwall_not_available";
	
	/**
	 * Registers the callable function names and publishes this object through the static instance
	 * field.
	 */
	public FyberContext() {
		super.addFunctions(
				"init",
				"getVersion",
				"isOfferwallAvailable",
				"showOfferwall"
		);
		FyberContext.instance = this;
	}
	
	public static FyberContext instance = null;
	
	public String getVersion() {
		return Fyber.RELEASE_VERSION_STRING;
	}
	
	public void init(String appId, String userId, String token) {
		Air.logD(FyberContext.TAG, "::init - AppID: " + appId + ", UserID: " + userId);
		Activity mainActivity = getActivity();
		Fyber.with(appId, mainActivity)
						.withUserId(userId)
						.withSecurityToken(token)
						.start();
	}
	
	
	/**
	 * The answer always arrives as an event, not a return value; a missing activity yields the
	 * not-available event at once.
	 */
	public void isOfferwallAvailable() {
		Activity mainActivity = getActivity();
					
		if (mainActivity != null) {
			RequestCallback callback = new RequestCallback() {
				// Called when an offer is available
				@Override
				public void onAdAvailable(Intent intent) {
					offerwallIntent = intent;
					Log.d(FyberContext.TAG, "Offers are available");
					FyberContext.this.dispatch(OFFERWALL_AVAILABLE);
				}

				// Called when there are no offers available
				@Override
				public void onAdNotAvailable(AdFormat adFormat) {
					offerwallIntent = null;
					Log.d(FyberContext.TAG, "No ad available");
					FyberContext.this.dispatch(OFFERWALL_NOT_AVAILABLE);
				}

				// Called when the request fails
				@Override
				public void onRequestError(RequestError requestError) {
					offerwallIntent = null;
					Log.d(FyberContext.TAG, "Something went wrong with the request: " + requestError.getDescription());
					FyberContext.this.dispatch(OFFERWALL_NOT_AVAILABLE);
				}
			};

			// The request uses the application context, while the offer wall itself is later
			// started from the activity.
			OfferWallRequester.create(callback)
				// Close the offer wall when the user clicks on an offer
				.closeOnRedirect(true)
				.request(mainActivity.getApplicationContext());
		} else {
			Log.d(FyberContext.TAG, "Failed to getActivity - is null");
			FyberContext.this.dispatch(OFFERWALL_NOT_AVAILABLE);
		}
	}
	
	public void showOfferwall() {
		if (offerwallIntent != null) {
			Activity mainActivity = getActivity();
					
			if (mainActivity != null) {
				// Start the offer wall
				mainActivity.startActivity(offerwallIntent);
			}
		}
	}
	
}

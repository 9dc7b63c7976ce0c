// Stand-in for Fyber's OfferWallRequester: before Fyber.start the request fails; after it, the
// offer wall of the started app and user is available, as an intent to the stand-in's offer wall
// screen.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;

public class OfferWallRequester {
	private final RequestCallback callback;
	private boolean closeOnRedirect;

	private OfferWallRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static OfferWallRequester create(RequestCallback callback) {
		return new OfferWallRequester(callback);
	}

	public OfferWallRequester closeOnRedirect(boolean close) {
		closeOnRedirect = close;
		return this;
	}

	public void request(Context context) {
		Fyber.Settings settings = context == null ? null : Fyber.getSettings(context);
		if (context == null) {
			callback.onRequestError(RequestError.NULL_CONTEXT_REFERENCE);
		} else if (settings == null) {
			callback.onRequestError(RequestError.SDK_NOT_STARTED);
		} else {
			callback.onAdAvailable(new Intent(context, OfferWallActivity.class)
					.putExtra("appId", settings.appId)
					.putExtra("userId", settings.userId)
					.putExtra("closeOnRedirect", closeOnRedirect));
		}
	}
}

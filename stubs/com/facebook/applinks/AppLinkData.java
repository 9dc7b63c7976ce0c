// Stand-in for the Facebook SDK's AppLinkData: the deferred app link that the service recorded
// for this install (the host side records it), handed out once.
package com.facebook.applinks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private final Uri targetUri;

	private AppLinkData(Uri targetUri) {
		this.targetUri = targetUri;
	}

	public Uri getTargetUri() {
		return targetUri;
	}

	private static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("facebook_applinks", Context.MODE_PRIVATE);
	}

	public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler handler) {
		String link = store(context).getString(applicationId, null);
		store(context).edit().remove(applicationId).commit();
		// The handler runs at once on the caller's thread in this stub, while the SDK fetches the
		// link over the network and calls the handler later on a background thread.
		handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(Uri.parse(link)));
	}

	/** Host side: the service's record of a deferred link for this install of the app. */
	public static void recordDeferredAppLink(Context context, String applicationId, String targetUrl) {
		store(context).edit().putString(applicationId, targetUrl).commit();
	}
}

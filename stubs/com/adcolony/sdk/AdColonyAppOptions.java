// Stand-in for AdColony's AdColonyAppOptions.
package com.adcolony.sdk;

public class AdColonyAppOptions {
	private AdColonyUserMetadata userMetadata;

	public AdColonyAppOptions setUserID(String userId) {
		// The user ID is dropped here, unlike AdColony, which keeps it in the options.
		return this;
	}

	public AdColonyAppOptions setUserMetadata(AdColonyUserMetadata metadata) {
		userMetadata = metadata;
		return this;
	}

	public AdColonyUserMetadata getUserMetadata() {
		return userMetadata;
	}
}

// Stand-in for AdColony's AdColonyAppOptions.
package com.adcolony.sdk;

public class AdColonyAppOptions {
	private String userId;
	private AdColonyUserMetadata userMetadata;

	public AdColonyAppOptions setUserID(String userId) {
		this.userId = userId;
		return this;
	}

	public String getUserID() {
		return userId;
	}

	public AdColonyAppOptions setUserMetadata(AdColonyUserMetadata metadata) {
		userMetadata = metadata;
		return this;
	}

	public AdColonyUserMetadata getUserMetadata() {
		return userMetadata;
	}
}

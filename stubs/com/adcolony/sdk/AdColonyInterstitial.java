// Stand-in for AdColony's AdColonyInterstitial: one filled ad of a zone. Showing opens it,
// rewards for a rewarded zone, and closes it; a shown ad is expired.
package com.adcolony.sdk;

public class AdColonyInterstitial {
	private final String zoneId;
	private final AdColonyInterstitialListener listener;
	private boolean shown;

	AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
		this.zoneId = zoneId;
		this.listener = listener;
	}

	public String getZoneID() {
		return zoneId;
	}

	public boolean isExpired() {
		return shown;
	}

	public boolean show() {
		if (shown) {
			return false;
		}
		// With no ad shown, opening, reward and closing all happen at once on the calling thread,
		// unlike AdColony, which shows a full-screen ad and calls back as the viewer goes through
		// it.
		shown = true;
		listener.onOpened(this);
		AdColony.reward(zoneId);
		listener.onClosed(this);
		return true;
	}
}

// Stand-in for AdColony's SDK entry class. configure registers the app and its zones, once per
// app process (a later call is ignored); a request
// fills only for a registered zone; a rewarded zone (set on the ad network's side, host side
// here) rewards through the reward listener when its ad is shown.
package com.adcolony.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class AdColony {
	private static android.app.Application process;
	private static AdColonyAppOptions appOptions;
	private static String appId;
	private static final Set<String> zones = new HashSet<String>();
	private static final Set<String> rewardedZones = new HashSet<String>();
	private static AdColonyRewardListener rewardListener;

	public static synchronized boolean configure(Activity activity, AdColonyAppOptions options, String app, String... zoneIds) {
		if (activity == null || app == null || app.isEmpty() || process == activity.getApplication()) {
			return false;
		}
		process = activity.getApplication();
		appOptions = options;
		appId = app;
		zones.clear();
		for (String zone : zoneIds) {
			if (zone != null && !zone.isEmpty()) {
				zones.add(zone);
			}
		}
		return true;
	}

	public static synchronized AdColonyAppOptions getAppOptions() {
		return appOptions;
	}

	public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
		rewardListener = listener;
		return true;
	}

	public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
		boolean fills;
		synchronized (AdColony.class) {
			if (appId == null) {
				return false;
			}
			fills = zones.contains(zoneId);
		}
		// The listener hears on the calling thread before requestInterstitial returns, and a zone
		// fills only when it was passed to configure; AdColony answers later, after asking its ad
		// network.
		if (fills) {
			listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
		} else {
			listener.onRequestNotFilled(new AdColonyZone(zoneId));
		}
		return true;
	}

	static void reward(String zoneId) {
		boolean rewarded;
		AdColonyRewardListener listener;
		synchronized (AdColony.class) {
			rewarded = rewardedZones.contains(zoneId);
			listener = rewardListener;
		}
		if (rewarded && listener != null) {
			listener.onReward(new AdColonyReward(true));
		}
	}

	/** Host side (the ad network's dashboard): the zone's ads reward the viewer. */
	public static synchronized void setZoneRewarded(String zoneId) {
		rewardedZones.add(zoneId);
	}
}

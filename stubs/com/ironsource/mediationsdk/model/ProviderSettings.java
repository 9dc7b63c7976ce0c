// Stand-in for the mediation SDK's ProviderSettings: a network's settings per ad unit, as the
// mediation server gives them. The host side registers them before it starts the adapter.
package com.ironsource.mediationsdk.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ProviderSettings {
	private static final Map<String, ProviderSettings> REGISTERED = new HashMap<String, ProviderSettings>();
	private final String providerName;
	private final JSONObject rewardedVideoSettings;
	private final JSONObject interstitialSettings;

	public ProviderSettings(String providerName, JSONObject rewardedVideoSettings, JSONObject interstitialSettings) {
		this.providerName = providerName;
		this.rewardedVideoSettings = rewardedVideoSettings == null ? new JSONObject() : rewardedVideoSettings;
		this.interstitialSettings = interstitialSettings == null ? new JSONObject() : interstitialSettings;
	}

	/** Host side: the settings the mediation server gave for this network. */
	public static synchronized void register(ProviderSettings settings) {
		REGISTERED.put(settings.providerName, settings);
	}

	public static synchronized ProviderSettings forProvider(String providerName) {
		ProviderSettings settings = REGISTERED.get(providerName);
		return settings != null ? settings : new ProviderSettings(providerName, null, null);
	}

	public JSONObject getRewardedVideoSettings() {
		return rewardedVideoSettings;
	}

	public JSONObject getInterstitialSettings() {
		return interstitialSettings;
	}
}

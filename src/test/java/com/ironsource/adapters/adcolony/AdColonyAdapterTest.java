package com.ironsource.adapters.adcolony;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adcolony.sdk.AdColony;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import host.MediationHost;

/** The AdColony adapter as the mediation SDK drives it. */
@RunWith(RobolectricTestRunner.class)
public class AdColonyAdapterTest {
	private static final String RV = "{\"appID\":\"app-adc\",\"zoneId\":\"vz-rv\",\"maxAdsPerSession\":5}";
	private static final String IS = "{\"appID\":\"app-adc\",\"zoneId\":\"vz-is\"}";

	@Test
	public void aRewardedVideoIsAvailableShownRewardedAndPreloaded() {
		AdColony.setZoneRewarded("vz-rv");
		MediationHost host = new MediationHost(RV, IS);
		AbstractAdapter adapter = host.adapter;
		adapter.initRewardedVideo(host.activity, "key", "user-1");
		assertEquals(List.of("rv available true"), host.heard);
		assertTrue(adapter.isRewardedVideoAvailable());
		adapter.showRewardedVideo("DailyBonus");
		assertEquals(List.of("rv available true", "rv opened", "rv started", "rv rewarded DailyBonus", "rv ended", "rv closed"), host.heard);
		assertTrue(adapter.isRewardedVideoAvailable());
		adapter.showRewardedVideo("Unknown");
		assertEquals("rv rewarded DefaultRewardedVideo", host.heard.get(8));

		adapter.setAge(31);
		adapter.setGender("female");
		assertEquals(31, AdColony.getAppOptions().getUserMetadata().getUserAge());
		assertEquals("female", AdColony.getAppOptions().getUserMetadata().getUserGender());
		assertEquals(5, adapter.getMaxAdsPerSession(IronSource.AD_UNIT.REWARDED_VIDEO));
		assertEquals(Integer.MAX_VALUE, adapter.getMaxAdsPerSession(IronSource.AD_UNIT.INTERSTITIAL));
		assertEquals(0, adapter.getMaxAdsPerSession(IronSource.AD_UNIT.OFFERWALL));
	}

	@Test
	public void anInterstitialIsReadyOncePerLoadAndGoneAfterShow() {
		MediationHost host = new MediationHost(RV, IS);
		AbstractAdapter adapter = host.adapter;
		adapter.showInterstitial("Lobby");
		adapter.initInterstitial(host.activity, "key", "user-1");
		adapter.loadInterstitial();
		adapter.loadInterstitial();
		assertTrue(adapter.isInterstitialReady());
		adapter.showInterstitial("Lobby");
		assertFalse(adapter.isInterstitialReady());
		assertEquals(List.of("is show failed 509", "is init", "is ready", "is ready", "is opened", "is show succeeded", "is closed"), host.heard);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(7, host.heard.size());
	}

	@Test
	public void invalidSettingsAndUnknownZonesFail() {
		MediationHost host = new MediationHost("{\"appID\":\"app-adc\",\"zoneId\":\"\"}", "{\"zoneId\":\"vz-is\"}");
		host.adapter.initRewardedVideo(host.activity, "key", "user-1");
		host.adapter.initInterstitial(host.activity, "key", "user-1");
		assertEquals("rv available false", host.heard.get(0));
		assertTrue(host.heard.get(1).startsWith("is init failed") && host.heard.get(1).contains("appID"));
		host.adapter.showRewardedVideo("DailyBonus");
		assertEquals("rv show failed 509", host.heard.get(2));

		MediationHost other = new MediationHost(RV, "{\"appID\":\"app-adc\",\"zoneId\":\"vz-unknown\",\"maxAdsPerSession\":0}");
		other.adapter.initInterstitial(other.activity, "key", "user-1");
		assertTrue(other.heard.get(0).contains("maxAdsPerSession"));
	}

	@Test
	public void aLoadOfAZoneThatConfigureDidNotRegisterFails() {
		MediationHost first = new MediationHost(RV, IS);
		first.adapter.initRewardedVideo(first.activity, "key", "user-1");
		MediationHost second = new MediationHost(RV, "{\"appID\":\"app-adc\",\"zoneId\":\"vz-other\"}");
		second.adapter.initInterstitial(first.activity, "key", "user-1");
		second.adapter.loadInterstitial();
		assertEquals(List.of("is init", "is load failed 510"), second.heard);
	}
}

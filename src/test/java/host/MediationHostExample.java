/*
 * Drives the AdColony adapter through a rewarded-video init, an availability check and a show. It
 * then runs an interstitial init, a load, a readiness check and a show, and finally reads the
 * per-session ad cap.
 */
package host;

import com.adcolony.sdk.AdColony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad-mediation host example: starts the AdColony adapter as the mediation SDK does and prints
 * what its listeners hear. Run: mvn -B test -Dtest=MediationHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class MediationHostExample {
	@Test
	public void run() {
		// The rewarded zone set here is the zoneId in the rewarded settings below.
		AdColony.setZoneRewarded("vz-rewarded");
		MediationHost mediation = new MediationHost("{\"appID\":\"app-adc\",\"zoneId\":\"vz-rewarded\",\"maxAdsPerSession\":5}",
				"{\"appID\":\"app-adc\",\"zoneId\":\"vz-inter\"}");
		mediation.adapter.initRewardedVideo(mediation.activity, "app-key", "user-7");
		System.out.println("isRewardedVideoAvailable -> " + mediation.adapter.isRewardedVideoAvailable());
		mediation.adapter.showRewardedVideo("DailyBonus");
		mediation.adapter.initInterstitial(mediation.activity, "app-key", "user-7");
		mediation.adapter.loadInterstitial();
		System.out.println("isInterstitialReady -> " + mediation.adapter.isInterstitialReady());
		mediation.adapter.showInterstitial("Lobby");
		// The rewarded settings set maxAdsPerSession to 5; this prints what the adapter reports
		// for that unit.
		System.out.println("getMaxAdsPerSession(REWARDED_VIDEO) -> "
				+ mediation.adapter.getMaxAdsPerSession(com.ironsource.mediationsdk.IronSource.AD_UNIT.REWARDED_VIDEO));
	}
}

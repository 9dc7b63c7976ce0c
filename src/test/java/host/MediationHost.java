/*
 * Creates the runtime's activity and registers AdColony provider settings from two JSON strings.
 * It then starts the adapter by reflection and gives it two rewarded-video placements, with this
 * object as both of its listeners. Settings are registered before the adapter is started, and
 * placements and listeners are set before the test can call any init or show method. Every
 * listener callback appends a short line to heard, so a test can read the sequence of events the
 * adapter reported.
 */
package host;

import android.app.Activity;

import com.adobe.air.AppEntry;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.model.ProviderSettings;
import com.ironsource.mediationsdk.model.RewardedVideoConfigurations;
import com.ironsource.mediationsdk.sdk.InterstitialManagerListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManagerListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the ad-mediation SDK: registers the network's provider settings, loads the adapter by
 * name through its startAdapter, and records what the adapter reports to its listeners.
 */
public class MediationHost implements RewardedVideoManagerListener, InterstitialManagerListener {
	/**
	 * A field initializer, so it runs before the constructor body; AppEntry is the runtime's
	 * activity class.
	 */
	public final Activity activity = Robolectric.buildActivity(AppEntry.class).setup().get();
	public final List<String> heard = new ArrayList<String>();
	public final AbstractAdapter adapter;

	public MediationHost(String rvSettings, String isSettings) {
		try {
			// The first JSON string holds the rewarded-video settings and the second the
			// interstitial ones; malformed JSON fails here with IllegalStateException.
			ProviderSettings.register(new ProviderSettings("AdColony", new JSONObject(rvSettings), new JSONObject(isSettings)));
			// startAdapter(String, String) must be static, since invoke below gets null as its
			// target; it receives the provider name and an empty string.
			Method start = Class.forName("com.ironsource.adapters.adcolony.AdColonyAdapter")
					.getMethod("startAdapter", String.class, String.class);
			start.setAccessible(true);
			adapter = (AbstractAdapter) start.invoke(null, "AdColony", "");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		RewardedVideoConfigurations placements = new RewardedVideoConfigurations();
		// The arguments are id, name, reward name and amount; showRewardedVideo("DailyBonus") in
		// the example names the second placement.
		placements.addRewardedVideoPlacement(new Placement(1, "DefaultRewardedVideo", "coins", 10));
		placements.addRewardedVideoPlacement(new Placement(2, "DailyBonus", "chips", 500));
		adapter.setRewardedVideoConfigurations(placements);
		adapter.setRewardedVideoListener(this);
		adapter.setInterstitialListener(this);
	}

	/**
	 * Appends before printing, so heard holds every callback in the order the adapter made it.
	 */
	private void hear(String what) {
		heard.add(what);
		System.out.println("listener: " + what);
	}

	public void onRewardedVideoAvailabilityChanged(boolean available, AbstractAdapter a) { hear("rv available " + available); }
	public void onRewardedVideoAdOpened(AbstractAdapter a) { hear("rv opened"); }
	public void onRewardedVideoAdStarted(AbstractAdapter a) { hear("rv started"); }
	public void onRewardedVideoAdEnded(AbstractAdapter a) { hear("rv ended"); }
	public void onRewardedVideoAdClosed(AbstractAdapter a) { hear("rv closed"); }
	public void onRewardedVideoAdRewarded(Placement p, AbstractAdapter a) { hear("rv rewarded " + p.getPlacementName()); }
	public void onRewardedVideoAdShowFailed(IronSourceError e, AbstractAdapter a) { hear("rv show failed " + e.getErrorCode()); }
	public void onInterstitialInitSuccess(AbstractAdapter a) { hear("is init"); }
	public void onInterstitialInitFailed(IronSourceError e, AbstractAdapter a) { hear("is init failed " + e.getErrorMessage()); }
	public void onInterstitialAdReady(AbstractAdapter a) { hear("is ready"); }
	public void onInterstitialAdLoadFailed(IronSourceError e, AbstractAdapter a) { hear("is load failed " + e.getErrorCode()); }
	public void onInterstitialAdOpened(AbstractAdapter a) { hear("is opened"); }
	public void onInterstitialAdClosed(AbstractAdapter a) { hear("is closed"); }
	public void onInterstitialAdShowSucceeded(AbstractAdapter a) { hear("is show succeeded"); }
	public void onInterstitialAdShowFailed(IronSourceError e, AbstractAdapter a) { hear("is show failed " + e.getErrorCode()); }
}

// Stand-in for the mediation SDK's AbstractAdapter: what every network adapter extends. It gives
// the adapter its rewarded-video state, the placements, config validation that reports invalid
// settings to the listener, and the timers that report a timeout when the network does not
// answer in time (60 s).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.RewardedVideoConfigurations;
import com.ironsource.mediationsdk.sdk.InterstitialManagerListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManagerListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

public abstract class AbstractAdapter {
	public static final long TIMEOUT_MS = 60000;

	/** The rewarded-video state of an adapter. */
	public static class RewardedVideoHelper {
		private boolean available;
		private String placementName;

		public void reset() {
			available = false;
			placementName = null;
		}

		/** @return whether the availability changed */
		public boolean setVideoAvailability(boolean available) {
			boolean changed = this.available != available;
			this.available = available;
			return changed;
		}

		public boolean isVideoAvailable() {
			return available;
		}

		public void setPlacementName(String placementName) {
			this.placementName = placementName;
		}

		public String getPlacementName() {
			return placementName;
		}
	}

	private final String providerName;
	private final Handler timers = new Handler(Looper.getMainLooper());
	private Runnable rvTimer;
	private Runnable isInitTimer;
	private Runnable isLoadTimer;
	protected final RewardedVideoHelper mRewardedVideoHelper = new RewardedVideoHelper();
	protected RewardedVideoConfigurations mRewardedVideoConfig = new RewardedVideoConfigurations();

	protected AbstractAdapter(String providerName, String providerUrl) {
		this.providerName = providerName;
	}

	public String getProviderName() {
		return providerName;
	}

	/** Host side: the rewarded-video placements that the mediation server gave. */
	public void setRewardedVideoConfigurations(RewardedVideoConfigurations configurations) {
		mRewardedVideoConfig = configurations;
	}

	protected void log(IronSourceLogger.IronSourceTag tag, String message, int level) {
		IronSourceLoggerManager.getLogger().log(tag, message, level);
	}

	protected abstract AbstractAdapterConfig getConfig();

	public abstract int getMaxAdsPerSession(IronSource.AD_UNIT adUnit);

	public abstract int getMaxRVAdsPerIteration();

	public abstract int getMaxISAdsPerIteration();

	public abstract String getVersion();

	public abstract String getCoreSDKVersion();

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void setAge(int age);

	public abstract void setGender(String gender);

	public abstract void setMediationSegment(String segment);

	public abstract void setRewardedVideoListener(RewardedVideoManagerListener listener);

	public abstract void initRewardedVideo(Activity activity, String appKey, String userId);

	public abstract void showRewardedVideo();

	public abstract void showRewardedVideo(String placementName);

	public abstract boolean isRewardedVideoAvailable();

	public abstract void setInterstitialListener(InterstitialManagerListener listener);

	public abstract void initInterstitial(Activity activity, String appKey, String userId);

	public abstract void loadInterstitial();

	public abstract void showInterstitial();

	public abstract void showInterstitial(String placementName);

	public abstract boolean isInterstitialReady();

	protected ConfigValidationResult validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(
			AbstractAdapterConfig config, RewardedVideoManagerListener listener) {
		ConfigValidationResult result = config.isRVConfigValid();
		if (!result.isValid()) {
			log(IronSourceLogger.IronSourceTag.ADAPTER_API, providerName + ": " + result.getIronSourceError(), 2);
			cancelRVTimer();
			mRewardedVideoHelper.setVideoAvailability(false);
			if (listener != null) {
				listener.onRewardedVideoAvailabilityChanged(false, this);
			}
		}
		return result;
	}

	protected ConfigValidationResult validateConfigBeforeInitAndCallInitFailForInvalid(
			AbstractAdapterConfig config, InterstitialManagerListener listener) {
		ConfigValidationResult result = config.isISConfigValid();
		if (!result.isValid()) {
			log(IronSourceLogger.IronSourceTag.ADAPTER_API, providerName + ": " + result.getIronSourceError(), 2);
			cancelISInitTimer();
			if (listener != null) {
				listener.onInterstitialInitFailed(result.getIronSourceError(), this);
			}
		}
		return result;
	}

	private Runnable start(Runnable previous, Runnable onTimeout) {
		if (previous != null) {
			timers.removeCallbacks(previous);
		}
		timers.postDelayed(onTimeout, TIMEOUT_MS);
		return onTimeout;
	}

	private Runnable cancel(Runnable timer) {
		if (timer != null) {
			timers.removeCallbacks(timer);
		}
		return null;
	}

	protected void startRVTimer(final RewardedVideoManagerListener listener) {
		rvTimer = start(rvTimer, () -> {
			rvTimer = null;
			if (listener != null) {
				mRewardedVideoHelper.setVideoAvailability(false);
				listener.onRewardedVideoAvailabilityChanged(false, this);
			}
		});
	}

	protected void cancelRVTimer() {
		rvTimer = cancel(rvTimer);
	}

	protected void startISInitTimer(final InterstitialManagerListener listener) {
		isInitTimer = start(isInitTimer, () -> {
			isInitTimer = null;
			if (listener != null) {
				listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError("timeout", "Interstitial"), this);
			}
		});
	}

	protected void cancelISInitTimer() {
		isInitTimer = cancel(isInitTimer);
	}

	protected void startISLoadTimer(final InterstitialManagerListener listener) {
		isLoadTimer = start(isLoadTimer, () -> {
			isLoadTimer = null;
			if (listener != null) {
				listener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("timeout"), this);
			}
		});
	}

	protected void cancelISLoadTimer() {
		isLoadTimer = cancel(isLoadTimer);
	}
}

/*
 * Connects the mediation SDK's rewarded-video and interstitial calls to the AdColony SDK. Both
 * init paths validate the config and then call one shared init, which configures AdColony once on
 * the UI thread with an app id and both zone ids. After that, the RV path requests an ad at once,
 * while the IS path only reports init success and waits for loadInterstitial. Each ad unit keeps
 * one stored AdColonyInterstitial and one listener built on first use. AdColony's callbacks update
 * that object, cancel the base class timers and pass events on to the manager listener set through
 * the setters. An ad counts as ready when it is non-null and not expired.
 */
package com.ironsource.adapters.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialManagerListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManagerListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

/**
 * The constructor is private, so instances come only from startAdapter. Each instance owns its own
 * AdColonyConfig, which getConfig returns and every getter below reads.
 */
class AdColonyAdapter extends AbstractAdapter {
    private static final String   VERSION            = "3.2.0";
    private static final String   CORE_SDK_VERSION   = "3.1.2";

    private   InterstitialManagerListener  mInterstitialManager;
    private   RewardedVideoManagerListener mRewardedVideoManager;       // manager listener for rewarded video

    /**
     * Set once AdColony.configure has run, so when the other ad unit calls init later, it skips
     * configuration and only does its per-type step. The same field is also the lock object inside
     * init.
     */
    private Boolean                  mAlreadyInitiated           = false;
    private AdColonyInterstitial     mAdColonyInterstitial;              // adcolony interstitial obj
    private AdColonyInterstitial     mAdColonyRewardedVideo;
    private AdColonyInterstitialListener mAdColonyInterstitialListener;
    private AdColonyInterstitialListener mAdColonyRewardedVideoListener;

    private AdColonyRewardListener mAdColonyRewardListener;
    /**
     * Holds age and gender from setAge and setGender, so values set before configure still reach
     * AdColony through the fresh app options.
     */
    private final AdColonyUserMetadata mUserMetadata = new AdColonyUserMetadata(); // age and gender for configure

            /**
             * True only while a loadInterstitial request is pending. The fill callback reports
             * ready only when this is set and then clears it, so one load gives at most one ready
             * event.
             */
            private boolean          mDidCallLoad = false;

    private AdColonyConfig mAdapterConfig ;

    /**
     * The only way to build the adapter, since the constructor is private.
     */
    public static AdColonyAdapter startAdapter(String providerName, String providerUrl) {
        return new AdColonyAdapter(providerName, providerUrl);
    }

    protected AbstractAdapterConfig getConfig()
    {
        return mAdapterConfig;
    }

    //private constructor
    private AdColonyAdapter(String providerName, String providerUrl) {
        super(providerName, providerUrl);
        mAdapterConfig  = new AdColonyConfig();
    }

    @Override
    public int getMaxAdsPerSession(IronSource.AD_UNIT adUnit) {

        // An ad unit that matches none of the cases below leaves the limit at 0.
        int maxAdsPerSession = 0;

        switch (adUnit) {
            case REWARDED_VIDEO:
                maxAdsPerSession = mAdapterConfig.getMaxRewardedVideosPerSession();
                break;
            case INTERSTITIAL:
                maxAdsPerSession = mAdapterConfig.getMaxInterstitialsPerSession();
                break;
            case BANNER:
                maxAdsPerSession = mAdapterConfig.getMaxBannersPerSession();
                break;
        }
        return maxAdsPerSession;
    }

    @Override
    public int getMaxRVAdsPerIteration() {
        return mAdapterConfig.getMaxRVAdsPerIteration();
    }

    @Override
    public int getMaxISAdsPerIteration() {
        return mAdapterConfig.getMaxISAdsPerIteration();
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    @Override
    public void onResume(Activity activity) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + ":onResume()", 1);
    }

    @Override
    public void onPause(Activity activity) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + ":onPause()", 1);
    }

    @Override
    public void setAge(int age) {
        mUserMetadata.setUserAge(age);
        try {
            // Also writes into the user metadata of AdColony's current app options. Before
            // configure that throws, and init passes the kept value on.
            AdColony.getAppOptions().getUserMetadata().setUserAge(age);
        }
        catch (Exception e) {
        }
    }

    @Override
    public void setGender(String gender) {
        mUserMetadata.setUserGender(gender);
        // Same two-step write as setAge: the local copy first, then AdColony's live options, with
        // a failure there ignored.
        try {
            AdColony.getAppOptions().getUserMetadata().setUserGender(gender);
        }
        catch (Exception e) {
        }
    }

    @Override
    public void setMediationSegment(String segment) {}

    /**
     * Configures AdColony at most once per adapter, then does the step for type, which callers
     * pass as "IS" or "RV". For "IS" it cancels the init timer started in initInterstitial and
     * reports init success. For "RV" it requests the first rewarded ad. Both zone ids are always
     * passed, because only the first call, whichever ad unit makes it, reaches configure.
     */
    private synchronized void init(final Activity activity, final String userId, final String type,
                                   final String appId, final String isZoneId, final String rvZoneId) {
        // If the caller is already on the UI thread the block runs right away. Otherwise it is
        // posted, and the init methods return before configure and the callbacks happen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mAlreadyInitiated) {

                    //init adcolony sdk
                    if (!mAlreadyInitiated) {
                        AdColonyAppOptions adColonyAppOptions = new AdColonyAppOptions();
                        adColonyAppOptions.setUserID(userId);

                        // Fresh options carry the age and gender set before init.
                        adColonyAppOptions.setUserMetadata(mUserMetadata);

                        AdColony.configure(activity, adColonyAppOptions, appId, isZoneId, rvZoneId);
                        mAlreadyInitiated = true;
                    }

                    //load RV if RV init, and call IS init success for IS init.
                    if(type.equals("IS")) {
                        cancelISInitTimer();
                        if (mInterstitialManager != null)
                            mInterstitialManager.onInterstitialInitSuccess(AdColonyAdapter.this);
                    }
                    else if(type.equals("RV")){
                        loadRewardedVideo();
                    }
                }
            }
        });
    }

    /**
     * Builds the reward listener and the rewarded-ad listener on the first call only, then
     * registers the reward listener and requests an ad for the RV zone. A fill stores the ad and
     * sets availability to true, and a no-fill sets it to false. Both cancel the RV timer. The
     * manager hears about availability only when the helper reports that the value changed, so two
     * fills in a row give one availability-changed event.
     */
    private void loadRewardedVideo() {
        if (mAdColonyRewardListener == null) {

            mAdColonyRewardListener = new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward adColonyReward) {
                    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onReward", 1);
                    // A reward counts only when AdColony marks it successful and a manager is set.
                    // A throw during the check is logged and leaves isValid false, so no reward is
                    // sent.
                    boolean isValid = false;
                    try {
                        if (adColonyReward.success())
                            if(mRewardedVideoManager != null) {
                                isValid = true;
                            }
                    } catch (Throwable e) {
                        IronSourceLoggerManager.getLogger().logException(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, getProviderName() + ":onReward()", e);
                    }

                    if (isValid) {
                        // The placement is looked up by the name saved in showRewardedVideo, which
                        // ties the reward to the last placement shown.
                        Placement placement = mRewardedVideoConfig.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
                        mRewardedVideoManager.onRewardedVideoAdRewarded(placement , AdColonyAdapter.this);
                    }
                }
            };
        }

        if (mAdColonyRewardedVideoListener == null) {

            mAdColonyRewardedVideoListener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                    log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + "mAdColonyRewardedVideo:onRequestFilled():", 1);
                    // The filled ad is kept so that showRewardedVideo and isRewardedVideoAvailable
                    // can check it later.
                    mAdColonyRewardedVideo = adColonyInterstitial;
                    cancelRVTimer();
                    if (mRewardedVideoManager != null)
                    {
                        // setVideoAvailability returns whether the stored value flipped; the same
                        // pattern is used on no-fill below.
                        boolean isVideoAvailabilityChanged = mRewardedVideoHelper.setVideoAvailability(true);

                        if (isVideoAvailabilityChanged && mRewardedVideoManager != null) {
                            mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), AdColonyAdapter.this);
                        }
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone adColonyZone) {
                    log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + "mAdColonyRewardedVideo:onRequestNotFilled():zone: " + adColonyZone.getZoneID(), 1);
                    cancelRVTimer();
                    if (mRewardedVideoManager != null) {
                        boolean isVideoAvailabilityChanged = mRewardedVideoHelper.setVideoAvailability(false);

                        if (isVideoAvailabilityChanged && mRewardedVideoManager != null) {
                            mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), AdColonyAdapter.this);
                        }
                    }
                }

                @Override
                public void onOpened(AdColonyInterstitial adColonyInterstitial) {
                    log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + "mAdColonyRewardedVideo:onOpened():", 1);
                    if(mRewardedVideoManager != null) {
                        // AdColony gives one open event, so the manager gets both opened and
                        // started from it. onClosed likewise sends ended and then closed.
                        mRewardedVideoManager.onRewardedVideoAdOpened(AdColonyAdapter.this);
                        mRewardedVideoManager.onRewardedVideoAdStarted(AdColonyAdapter.this);
                    }
                }
                @Override
                public void onClosed(AdColonyInterstitial adColonyInterstitial) {
                    log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + "mAdColonyRewardedVideo:onClosed():", 1);
                    if (mRewardedVideoManager != null) {
                        mRewardedVideoManager.onRewardedVideoAdEnded(AdColonyAdapter.this);
                        mRewardedVideoManager.onRewardedVideoAdClosed(AdColonyAdapter.this);
                    }

                }
            };
        }

        // The reward listener goes through a static AdColony call and is registered again on each
        // load, before the request is made.
        AdColony.setRewardListener(mAdColonyRewardListener);
        AdColony.requestInterstitial(mAdapterConfig.getRVZoneId(), mAdColonyRewardedVideoListener);
    }

    //RV
    @Override
    public void setRewardedVideoListener(RewardedVideoManagerListener rewardedVideoListener) {
        mRewardedVideoManager = rewardedVideoListener;
    }

    @Override
    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        try {
            // The helper is reset and the RV timer started before validation. If the config is
            // invalid, init is skipped and no ad request is made.
            mRewardedVideoHelper.reset();
            startRVTimer(mRewardedVideoManager);

            //Validate configuration
            ConfigValidationResult validationRVResult = validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(mAdapterConfig, mRewardedVideoManager);
            if (validationRVResult.isValid()) {

                //init AdColony sdk
                final String appId = mAdapterConfig.getRVAppId();
                final String isZoneId = mAdapterConfig.getISZoneId();
                final String rvZoneId = mAdapterConfig.getRVZoneId();
                log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":init(userId: " + userId + ", appID: " + appId + ", isZoneId: "+ isZoneId+", rvZoneId: "+rvZoneId + ")", 1);

                // init gets the RV app id here, while the IS path passes the IS app id. Whichever
                // init runs first decides which id AdColony is configured with.
                init(activity, userId, "RV", appId, isZoneId, rvZoneId);
            }
        }
        catch (Exception e) {

        }
    }

    @Override
    public void showRewardedVideo() {

    }

    /**
     * Saves the placement name for onReward. Then it shows the stored ad if it is still valid, or
     * reports a show failure otherwise. Finally it requests another rewarded ad with the listener
     * built in loadRewardedVideo, so one is loading for the next show.
     */
    @Override
    public void showRewardedVideo(String placementName) {
        try {
            mRewardedVideoHelper.setPlacementName(placementName);

            String zoneId = mAdapterConfig.getRVZoneId();
            log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + ":showRewardedVideo(placementName:" + placementName + " ,zoneId:" + zoneId + ")", 1);

            //Show if the rewarded video object exists and hasn't expired
            if (mAdColonyRewardedVideo != null && !mAdColonyRewardedVideo.isExpired()) {
                mAdColonyRewardedVideo.show();
            } else {
                // With no usable ad, availability is set to false and the show failure is
                // reported. The manager gets an availability change only if the helper's value
                // actually flipped.
                boolean isVideoConfigChanged = mRewardedVideoHelper.setVideoAvailability(false);
                mRewardedVideoManager.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video") , AdColonyAdapter.this);
                if (isVideoConfigChanged && mRewardedVideoManager != null)
                    mRewardedVideoManager.onRewardedVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), AdColonyAdapter.this);
            }

            //Preload RewardedVideo for next time
            AdColony.requestInterstitial(mAdapterConfig.getRVZoneId(), mAdColonyRewardedVideoListener);
        }
        catch (Exception e) {

        }

    }

    @Override
    public synchronized boolean isRewardedVideoAvailable() {
        try {
            // Availability is worked out again from the stored ad on every call and written to the
            // helper. For example, an ad that was filled but has since expired returns false here
            // and updates the helper to false.
            boolean isVideoAvailable = (mAdColonyRewardedVideo == null || mAdColonyRewardedVideo.isExpired()) ? false :true;

            mRewardedVideoHelper.setVideoAvailability(isVideoAvailable);

            isVideoAvailable = mRewardedVideoHelper.isVideoAvailable();
            log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable():" + isVideoAvailable, 1);
            return isVideoAvailable;
        }
        catch (Exception e) {
            return false;
        }
    }

    //IS
    @Override
    public void setInterstitialListener(InterstitialManagerListener interstitialListener) {
        mInterstitialManager = interstitialListener;
    }

    @Override
    public void initInterstitial(Activity activity, String appKey, String userId)
    {
        try {
            // The init timer starts before validation; init cancels it once it reports success.
            startISInitTimer(mInterstitialManager);

            //Validate configuration
            ConfigValidationResult validationISResult = validateConfigBeforeInitAndCallInitFailForInvalid(mAdapterConfig, mInterstitialManager);
            if (validationISResult.isValid()) {

                //init AdColony sdk
                final String appId = mAdapterConfig.getISAppId();
                final String isZoneId = mAdapterConfig.getISZoneId();
                final String rvZoneId = mAdapterConfig.getRVZoneId();
                log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":init(userId: " + userId + ", appID: " + appId + ", isZoneId: "+isZoneId+", rvZoneId: "+rvZoneId+ ")", 1);

                // Passing "IS" makes init report init success instead of requesting an ad.
                init(activity, userId, "IS", appId, isZoneId,rvZoneId);
            }
        }
        catch (Exception e) {

        }
    }

    @Override
    public void loadInterstitial() {
        try {
            // A stored ad that has not expired is reported ready at once, with no new request.
            boolean isInterstitialAdReady = mAdColonyInterstitial != null &&
                    !mAdColonyInterstitial.isExpired();

            if (isInterstitialAdReady) {
                if (mInterstitialManager != null)
                    mInterstitialManager.onInterstitialAdReady(this);
            } else {
                // The pending-load flag is set before the request, so the fill callback knows it
                // should report ready.
                mDidCallLoad = true;
                startISLoadTimer(mInterstitialManager);
                // The listener is built once and reused for every later interstitial request.
                if (mAdColonyInterstitialListener == null) {
                    mAdColonyInterstitialListener = new AdColonyInterstitialListener() {
                        @Override
                        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                            log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + "mAdColonyInterstitial:onRequestFilled():", 1);
                            mAdColonyInterstitial = adColonyInterstitial;
                            cancelISLoadTimer();
                            if (mInterstitialManager != null && mDidCallLoad) {
                                mDidCallLoad = false;
                                mInterstitialManager.onInterstitialAdReady(AdColonyAdapter.this);
                            }
                        }

                        @Override
                        public void onRequestNotFilled(AdColonyZone adColonyZone) {
                                log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + "mAdColonyInterstitial:onRequestNotFilled():zone: " + adColonyZone.getZoneID(), 1);
                                cancelISLoadTimer();
                                // Clearing the flag on no-fill means that a fill arriving later
                                // without a new load call is stored but not announced.
                                mDidCallLoad = false;
                                if (mInterstitialManager != null)
                                    mInterstitialManager.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError(getProviderName() + ", Interstitial, Request Not Filled"), AdColonyAdapter.this);

                            }

                        @Override
                        public void onOpened(AdColonyInterstitial adColonyInterstitial) {
                            log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + "mAdColonyInterstitial:onOpened():", 1);

                            if(mInterstitialManager != null) {
                                mInterstitialManager.onInterstitialAdOpened(AdColonyAdapter.this);
                                // AdColony's open event also counts as a successful show.
                                mInterstitialManager.onInterstitialAdShowSucceeded(AdColonyAdapter.this);
                            }
                        }
                        @Override
                        public void onClosed(AdColonyInterstitial adColonyInterstitial) {
                            log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + "mAdColonyInterstitial:onClosed():", 1);
                            if (mInterstitialManager != null)
                            {
                                mInterstitialManager.onInterstitialAdClosed(AdColonyAdapter.this);
                                // The shown ad is dropped after close, so the next
                                // loadInterstitial makes a fresh request instead of reporting the
                                // old ad ready.
                                mAdColonyInterstitial = null;
                            }
                        }
                    };
                }
                AdColony.requestInterstitial(mAdapterConfig.getISZoneId(), mAdColonyInterstitialListener);
            }
        }
        catch (Exception e) {

        }
    }
    @Override
    public void showInterstitial() {

    }
    @Override
    public void showInterstitial(String placementName) {

        try {

            log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + ":showInterstitial(placementName:" + placementName + ")", 1);

            // Same readiness rule as loadInterstitial and isInterstitialReady: the ad must be
            // non-null and not expired.
            boolean isInterstitialAdReady = mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired();

            if (isInterstitialAdReady)
                mAdColonyInterstitial.show();
            else {
                // A missing or expired ad gives a no-ads show failure instead of a show.
                mInterstitialManager.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial") , AdColonyAdapter.this);
            }
        }
        catch (Exception e) {

        }
    }

    @Override
    public boolean isInterstitialReady() {
        try {
            boolean isInterstitialReady = mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired();
            log(IronSourceLogger.IronSourceTag.ADAPTER_API , getProviderName() + ":isInterstitialReady():" + isInterstitialReady, 1);
            return isInterstitialReady;
        }
        catch (Exception e) {
            return false;
        }
    }
}

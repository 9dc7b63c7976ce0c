/*
 * Reads and checks AdColony settings from the provider settings held by the base config class. The
 * app id and zone id getters read the rewarded-video and interstitial settings objects separately.
 * The mandatory appID and zoneId values are checked for emptiness. Of the optional keys, only
 * maxAdsPerSession gets a value check.
 */
package com.ironsource.adapters.adcolony;

import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.model.ProviderSettings;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdColonyConfig extends AbstractAdapterConfig {

    //adapter keys
    private static final String PROVIDER_NAME = "AdColony";
    private static final String APP_ID = "appID";
    static final String ZONE_ID = "zoneId";

    AdColonyConfig() {
        super(PROVIDER_NAME);
    }

    public ProviderSettings getProviderSettings() {
        return mProviderSettings;
    }

    int getMaxRVAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }

    public String getRVAppId() {
        // optString returns an empty string for a missing key, so a missing id shows up as empty
        // rather than null.
        return mProviderSettings.getRewardedVideoSettings().optString(APP_ID);
    }

    public String getRVZoneId() {
        return mProviderSettings.getRewardedVideoSettings().optString(ZONE_ID);
    }

    public String getISAppId() {
        return mProviderSettings.getInterstitialSettings().optString(APP_ID);
    }

    public String getISZoneId() {
        return mProviderSettings.getInterstitialSettings().optString(ZONE_ID);
    }

    @Override
    protected void validateMandatoryField(JSONObject config, String field, ConfigValidationResult result) {

        // Any throw while reading or checking marks the result invalid for this field.
        try {

            String value = config.optString(field);

            // A field other than the two known keys passes without a check.
            if (APP_ID.equals(field))
                validateAppId(value, result);
            else if (ZONE_ID.equals(field))
                validateZoneId(value, result);

        } catch (Throwable e) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(field, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void adapterPostValidation(JSONObject config, ConfigValidationResult result) {
    }

    private void validateAppId(String value, ConfigValidationResult result) {
        validateNonEmptyString(APP_ID, value, result);
    }

    @Override
    protected void validateOptionalField(JSONObject config, String field, ConfigValidationResult result) {

        try {
            // maxAdsPerIteration and requestUrl are accepted as optional but are not checked here.
            if ("maxAdsPerSession".equals(field)) {
                // optInt gives 0 for a missing value or one it cannot read as a number, and that 0
                // is what gets checked.
                int maxVideos = config.optInt(field);
                validateMaxVideos(maxVideos, result);
            }
        } catch (Throwable e) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(field, PROVIDER_NAME, null));
        }
    }

    private void validateZoneId(String value, ConfigValidationResult result) {

        // An empty zoneId fails with its own message, while the app id goes through the shared
        // non-empty check.
        if (value == null || value.equals("")) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(ZONE_ID, PROVIDER_NAME, "zoneId value is empty, please enter correct one."));
        }
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<>();
        mandatoryFields.add(APP_ID);
        mandatoryFields.add(ZONE_ID);
        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add("requestUrl");
        return optionalFields;
    }
}

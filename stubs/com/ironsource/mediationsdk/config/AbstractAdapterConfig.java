// Stand-in for the mediation SDK's AbstractAdapterConfig: a network's provider settings and their
// validation per ad unit (mandatory fields, then the optional fields that are present, then the
// adapter's own check), with the per-session and per-iteration maxima they give.
package com.ironsource.mediationsdk.config;

import com.ironsource.mediationsdk.model.ProviderSettings;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import org.json.JSONObject;

import java.util.ArrayList;

public abstract class AbstractAdapterConfig {
	private static final String MAX_ADS_PER_SESSION = "maxAdsPerSession";
	private static final String MAX_ADS_PER_ITERATION = "maxAdsPerIteration";
	private static final int NO_LIMIT = Integer.MAX_VALUE;

	protected ProviderSettings mProviderSettings;
	private final String providerName;

	protected AbstractAdapterConfig(String providerName) {
		this.providerName = providerName;
		mProviderSettings = ProviderSettings.forProvider(providerName);
	}

	protected abstract void validateMandatoryField(JSONObject config, String field, ConfigValidationResult result);

	protected abstract void validateOptionalField(JSONObject config, String field, ConfigValidationResult result);

	protected abstract void adapterPostValidation(JSONObject config, ConfigValidationResult result);

	protected abstract ArrayList<String> initializeMandatoryFields();

	protected abstract ArrayList<String> initializeOptionalFields();

	private ConfigValidationResult validate(JSONObject config) {
		ConfigValidationResult result = new ConfigValidationResult();
		for (String field : initializeMandatoryFields()) {
			validateMandatoryField(config, field, result);
		}
		for (String field : initializeOptionalFields()) {
			if (config.has(field)) {
				validateOptionalField(config, field, result);
			}
		}
		if (result.isValid()) {
			adapterPostValidation(config, result);
		}
		return result;
	}

	public ConfigValidationResult isRVConfigValid() {
		return validate(mProviderSettings.getRewardedVideoSettings());
	}

	public ConfigValidationResult isISConfigValid() {
		return validate(mProviderSettings.getInterstitialSettings());
	}

	protected void validateNonEmptyString(String key, String value, ConfigValidationResult result) {
		if (value == null || value.trim().isEmpty()) {
			result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, providerName, key + " value is empty"));
		}
	}

	protected void validateMaxVideos(int maxVideos, ConfigValidationResult result) {
		if (maxVideos <= 0) {
			result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(MAX_ADS_PER_SESSION, providerName,
					MAX_ADS_PER_SESSION + " value should be > 0"));
		}
	}

	private static int positive(JSONObject settings, String key, int otherwise) {
		int value = settings.optInt(key, otherwise);
		return value > 0 ? value : otherwise;
	}

	public int getMaxRewardedVideosPerSession() {
		return positive(mProviderSettings.getRewardedVideoSettings(), MAX_ADS_PER_SESSION, NO_LIMIT);
	}

	public int getMaxInterstitialsPerSession() {
		return positive(mProviderSettings.getInterstitialSettings(), MAX_ADS_PER_SESSION, NO_LIMIT);
	}

	public int getMaxBannersPerSession() {
		return NO_LIMIT;
	}

	protected int getMaxRVAdsPerIterationToPresent() {
		return positive(mProviderSettings.getRewardedVideoSettings(), MAX_ADS_PER_ITERATION, 1);
	}

	protected int getMaxISAdsPerIterationToPresent() {
		return positive(mProviderSettings.getInterstitialSettings(), MAX_ADS_PER_ITERATION, 1);
	}
}

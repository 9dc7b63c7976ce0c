// Stand-in for the Helpshift SDK's Core: install keeps the keys and config; the user and the
// device token are kept. The state is the support stand-in's (support.Support).
package com.helpshift;

import android.app.Application;
import android.content.Context;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.HashMap;
import java.util.Map;

public class Core {
	/** What Core.init registers: the support API (Support or All). */
	public interface ApiProvider {
	}

	static ApiProvider provider;

	public static void init(ApiProvider apiProvider) {
		provider = apiProvider;
	}

	public static void install(Application application, String apiKey, String domain, String appId) throws InstallException {
		install(application, apiKey, domain, appId, new HashMap<String, Object>());
	}

	public static void install(Application application, String apiKey, String domain, String appId, Map config)
			throws InstallException {
		if (provider == null) {
			throw new InstallException("Core.init must be called before install");
		}
		if (apiKey == null || apiKey.trim().isEmpty() || appId == null || appId.trim().isEmpty()) {
			throw new InstallException("apiKey and appId must not be empty");
		}
		if (domain == null || !domain.matches("[A-Za-z0-9.-]+\\.[A-Za-z]+")) {
			throw new InstallException("domain is not valid: " + domain);
		}
		Support.State.install(application, apiKey, domain, appId, config);
	}

	public static void login(String identifier, String name, String email) {
		Support.State.put("user.id", identifier).put("user.name", name).put("user.email", email).apply();
	}

	public static void logout() {
		Support.State.put("user.id", null).put("user.name", null).put("user.email", null).apply();
	}

	public static void setNameAndEmail(String name, String email) {
		Support.State.put("user.name", name).put("user.email", email).apply();
	}

	/**
	 * The context is ignored and the token is only stored locally, where the Helpshift SDK
	 * registers it with its server for support pushes.
	 */
	public static void registerDeviceToken(Context context, String deviceToken) {
		Support.State.put("device.token", deviceToken).apply();
	}
}

// Stand-in for Google Play services' AdvertisingIdClient: the device keeps one advertising id,
// made the first time it is asked for and kept from then on.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	public static final class Info {
		private final String id;

		public Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		// This stub runs on any thread and makes its own id, while the SDK reads the id from Play
		// services and throws if called on the main thread.
		ProviderInstaller.installIfNeeded(context);
		SharedPreferences device = context.getSharedPreferences("com.google.android.gms.adid", Context.MODE_PRIVATE);
		String id = device.getString("adid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			device.edit().putString("adid", id).commit();
		}
		return new Info(id);
	}
}

// Stand-in for Firebase's FirebaseOptions: the project settings that the app carries as string
// resources (google_app_id, google_api_key, ...), as the google-services file gives them.
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
	private final String applicationId;
	private final String apiKey;
	private final String databaseUrl;
	private final String gcmSenderId;
	private final String storageBucket;
	private final String projectId;

	private FirebaseOptions(Context context) {
		applicationId = read(context, "google_app_id");
		apiKey = read(context, "google_api_key");
		databaseUrl = read(context, "firebase_database_url");
		gcmSenderId = read(context, "gcm_defaultSenderId");
		storageBucket = read(context, "google_storage_bucket");
		projectId = read(context, "project_id");
	}

	private static String read(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}

	/** The app's options, or null when it carries no google_app_id. */
	public static FirebaseOptions fromResource(Context context) {
		FirebaseOptions options = new FirebaseOptions(context);
		return options.applicationId == null || options.applicationId.isEmpty() ? null : options;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public String getGcmSenderId() {
		return gcmSenderId;
	}

	public String getStorageBucket() {
		return storageBucket;
	}

	public String getProjectId() {
		return projectId;
	}
}

/*
 * Sets up push and advertising ID support on top of MainContextBase. init logs any existing
 * Firebase configuration and creates a notification channel once per process. It then checks
 * Google Play services and gets an FCM token, from the cache when the cached app version still
 * matches, otherwise from FirebaseInstanceId asynchronously. In either case main.fcm_registered is
 * dispatched once a token is known, and getToken returns it. deviceAdvertiserID fetches the
 * advertising ID on a background thread and delivers it as a main.advertiserID event.
 */
package ru.mivimex.air.extension.main;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;

import ru.mivimex.air.Air;

public class MainAndroidContext extends MainContextBase {
    /**
     * Preference key holding the cached FCM token; readTokenFromCache reads it together with the
     * stored app version.
     */
    private final static String PROPERTY_REG_ID = "fcm.reg_id";

    private final static String ANDROID_FCM_REGISTERED = "main.fcm_registered";
    private final static String ANDROID_FCM_REGISTRATION_FAIL = "main.fcm_failed";
    private final static String ANDROID_ADVERTISER_ID = "main.advertiserID";

    /**
     * Static, so only the first context initialised in the process creates the channel.
     */
    private static Boolean _createdChannel = false;

    /**
     * Null until readTokenFromCache or the Firebase callback sets it; getToken returns it as is,
     * so callers should wait for main.fcm_registered.
     */
    private String _token;

    public MainAndroidContext() {
        super();
        addFunctions(
                "getToken",
                "deviceAdvertiserID"
        );
    }

    /**
     * An Error thrown by the availability check counts as unavailable. For a user-recoverable code
     * the error dialog is shown, but false is still returned, so this init skips FCM.
     */
    private boolean checkPlayServices() {
        Activity activity = getActivity();
        int resultCode = 0;
        try {
            resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        } catch(java.lang.Error err) {
            Log.e("PANDA", "checkPlayServices: Not available. Error='"+err.toString()+"'");
            return false;
        }
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.e("PANDA", "checkPlayServices: Not available. (code=" + resultCode + ")");
            }
            return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences getFCMPreferences(Context context) {
        // Where readTokenFromCache looks for the cached token and its app version.
        return Air.getSharedPreferences("mivimex_prefs", Context.MODE_PRIVATE);
    }

    private void initFCM() {
        if(checkPlayServices()) {
            Log.d("PANDA", "MainAndroidContext::initFCM - GooglePlayServices is available");
        } else {
            Log.w("PANDA", "MainAndroidContext::initFCM - GooglePlayServices is not available");
            return;
        }

        // A cached token is used only when it was stored for the current app version; otherwise
        // _token stays null and a fresh one is requested.
        readTokenFromCache();

        if(_token != null) {
            Log.d("PANDA", "MainAndroidContext::initFCM - Found token in cache, use it: " + _token);
            dispatch(ANDROID_FCM_REGISTERED);
        } else {
            FirebaseInstanceId fb = FirebaseInstanceId.getInstance();

            if (fb != null) {
                Log.d("PANDA", "MainAndroidContext - start get token");
                // The callback runs later, so init returns before the token exists. On failure it
                // only logs: no event is dispatched and _token stays null.
                fb.getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (task.isSuccessful() != true) {
                                Log.w("PANDA", "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            _token = token;
                            Log.d("PANDA", "MainAndroidContext - Token: " + _token);

                            dispatch(ANDROID_FCM_REGISTERED);
                        }
                    });
            } else {
                Log.w("PANDA", "MainAndroidContext::initFCM - FirebaseInstanceId IS NULL");
            }
        }

    }

    public String deviceAdvertiserID () {
        // Below KitKat the string "low version" is returned directly and no event follows; from
        // KitKat on, null is returned and the ID arrives later as a main.advertiserID event.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return "low version";
        } else {
            final Activity activity = getActivity();
            final Context context = activity.getApplicationContext();
            // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on a new
            // thread. Each caught exception is only logged, so no event is dispatched in those
            // cases.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("PANDA", "Getting advertiserID");
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        onGetAdvertiserID(activity, adInfo);
                    } catch (GooglePlayServicesRepairableException e) {
                        Log.i("PANDA", "Exception occurred while get advertiserID " + e.getLocalizedMessage());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Log.i("PANDA", "Exception occurred while get advertiserID " + e.getLocalizedMessage());
                    } catch (IOException e) {
                        Log.i("PANDA", "Exception occurred while get advertiserID " + e.getLocalizedMessage());
                    }
                }
            });
            t.start();
        }
        return null;
    }

    private void onGetAdvertiserID(final Activity activity, final AdvertisingIdClient.Info info) {
        // Called on the background thread. A present info is dispatched from the UI thread, while
        // a null info dispatches an empty string directly from the calling thread.
        Log.i("PANDA", "info is null " + (info == null ? "YES" : "NO"));
        if(info != null) {
            activity.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           String advertiserID = info.getId();
                                           dispatch(ANDROID_ADVERTISER_ID, advertiserID);
                                       }
            });
        } else {
            dispatch(ANDROID_ADVERTISER_ID, "");
        }
    }

    public String getToken() {
        return _token;
    }

    @Override
    public void init() {
        Log.d("PANDA", "MainAndroidContext::init");
        super.init();
        Activity activity = getActivity();
        Context context = activity.getApplicationContext();
        // Nothing here initialises Firebase; when an app already exists, its options are only
        // logged.
        if(FirebaseApp.getApps(context).size() > 0) {
            Log.d("PANDA", "FirebaseApp::initialiseApp - Already initialised");
            Log.d("PANDA", "FirebaseApp apiKey = " + FirebaseApp.getInstance().getOptions().getApiKey());
            Log.d("PANDA", "FirebaseApp googleAppID = " + FirebaseApp.getInstance().getOptions().getApplicationId());
            Log.d("PANDA", "FirebaseApp databaseURL = " + FirebaseApp.getInstance().getOptions().getDatabaseUrl());
            Log.d("PANDA", "FirebaseApp gcmSenderID = " + FirebaseApp.getInstance().getOptions().getGcmSenderId());
            Log.d("PANDA", "FirebaseApp storageBucket = " + FirebaseApp.getInstance().getOptions().getStorageBucket());
            Log.d("PANDA", "FirebaseApp projectId = " + FirebaseApp.getInstance().getOptions().getProjectId());
        }
        // Create the notification channel once on versions 8.0 and above
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && _createdChannel == false) {
            _createdChannel = true;
            Log.d("PANDA", "MainAndroidContext::init - Creating Channel");
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Channel id default_wpcm with low importance; on 8.0 and above, notifications posted
            // to this id need the channel to exist.
            NotificationChannel channel = new NotificationChannel("default_wpcm", "default_wpcm_name", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel); // Register the channel with the system
            Log.d("PANDA", "MainAndroidContext::init - Created Channel");
        }
        // FCM setup comes last, after the channel exists.
        initFCM();
    }

    private void readTokenFromCache() {
        Activity activity = getActivity();
        final SharedPreferences prefs = getFCMPreferences(activity);
        String registrationId = prefs.getString(PROPERTY_REG_ID, null);
        if (registrationId == null) {
            Log.e("PANDA", "initCachedRegistrationId: Registration not found. Skip.");
            return;
        }
        // Skip the cached registration ID if the app version changed
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion;
        try {
            currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Unknown current version: keep the cached registration ID
            currentVersion = registeredVersion;
        }
        if (registeredVersion != currentVersion) {
            Log.w("PANDA", "initCachedRegistrationId: App version changed, will reregister fcm.");
            return;
        }

        // Reached only when the cached id exists and the versions match.
        _token = registrationId;
        Air.logD("PANDA", "push_reg_id " + _token);
    }
}

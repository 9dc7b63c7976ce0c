/*
 * Bridges a host runtime to Android device services: device and package identity, battery level,
 * connectivity, notifications, vibration, runtime permissions, install referrer, app icons,
 * sharing and a download-then-install self-update flow. Each public method answers one call from
 * the host and returns its value directly, while asynchronous results (battery changes, download
 * progress, install permission) go back as named events through dispatch. init must run first: it
 * caches the activity and the declared permission list used by permission, partners and the icon
 * setters, starts battery monitoring and fetches the install referrer once. downloadUpdate sets up
 * the notification that setDownloadProgress and setDownloadComplete later update.
 */
package ru.mivimex.air.extension.main;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.IntentCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.ExtensionContext;
import ru.mivimex.air.util.Resources;

/**
 * Holds per-context state such as the cached activity, the battery receiver and the update
 * notification, and keeps the most recently constructed instance in a static field.
 */
public class MainContextBase extends ExtensionContext {

    protected static final String TAG = "PANDA";
    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    protected static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Copy of the permissions this package declares in its manifest, filled by init; it stays null
     * until init succeeds or when the manifest declares none, and the grouped checks in permission
     * fall back to their initial result of 2 in that case.
     */
    private ArrayList<String> _requestedPermissionsArrayList;

    /**
     * Event names passed to dispatch; the host must listen for these exact strings.
     */
    public static String BATTERY_LEVEL_CHANGED = "main.battery_level_changed";
    public static String ALLOW_INSTALL = "main.allow_install";

    /**
     * MIME type given to the installer intent so the downloaded file is opened as an Android
     * package.
     */
    private static final String UPDATE_PACKAGE = "application/vnd.android.package-archive";
    /**
     * One fixed id is reused for every update notification, so each progress post replaces the
     * previous one instead of stacking.
     */
    protected static final int NOTIF_ID = 12126;
    /**
     * Update events: progress carries percent and readyBytes, downloaded carries filename and
     * fullpath, failed carries nothing.
     */
    public static String UPDATE_DOWNLOADED = "update_downloaded";
    public static String UPDATE_PROGRESS = "update_progress";
    public static String UPDATE_FAILED = "update_failed";
    /**
     * Used both as the shared-preferences file name and as the key inside it that stores the
     * referrer string.
     */
    public static String MARKET_REFERRAL = "MARKET_REFERRAL";

    /**
     * Battery level as a fraction from 0 to 1; it stays -1 until the first battery broadcast
     * arrives, so -1 means unknown to callers of batteryLevel.
     */
    private double normalizedBatteryLevel = -1;
    /**
     * State the host asked for, compared in setBatteryMonitorEnabled to skip repeated calls.
     */
    private Boolean batterMonitorEnabled = false;
    /**
     * Whether the receiver is actually registered; kept apart from the requested state so register
     * and unregister each run at most once even if a registration throws.
     */
    private Boolean batterMonitorRegisty = false;
    /**
     * Guards the one-time part of init; dispose clears it so a later init repeats the setup.
     */
    private Boolean initialized = false;
    private NotificationManager ntfManager;
    /**
     * Shared between downloadUpdate, which creates them, and the progress and completion
     * callbacks, which reuse them; calling those callbacks before downloadUpdate leaves both null.
     */
    private NotificationCompat.Builder ntfBuilder;

    private Vibrator vibrator;
    /**
     * Activity cached by init and used directly by permission, partners and the icon setters, so
     * those calls need init to have run.
     */
    private Activity _activity;

    /**
     * Overwritten by each constructor call, so it points at the latest context created.
     */
    public static MainContextBase instance;

    /**
     * Kept as a field so the asynchronous referrer callback can reach the same client to read the
     * answer and close the connection.
     */
    private InstallReferrerClient mReferrerClient;

    /**
     * Command strings accepted by permission; they are matched by enum valueOf, which is exact and
     * case-sensitive, so any other string throws IllegalArgumentException.
     */
    private enum commands {
        installPackages, checkCameraAccess, checkMicAccess, checkPhoneAccess, checkStorageAccess, checkContactsAccess, checkCalendarAccess, checkLocationAccess, checkSensorsAccess,
        checkSMSAccess, requestInstallPackages, requestCamera, requestMic, requestContacts, requestCalendar, requestPhone, requestLocation, requestStorage, requestSensors, requestSMS, openSettings}

    RelativeLayout lContainerLayout;

    public MainContextBase() {
        // Each registered name mirrors a public method of this class with the same name; adding a
        // host function means adding both the method and its name here.
        this.addFunctions( //
            "init", //
            "reboot", //
            "hasInternetConnection", //
            "deviceID", //
            "androidID", //
            "deviceVersion", //
            "deviceModel", //
            "deviceUserName", //
            "deviceLocale", //
            "deviceInfo", //
            "userLanguages", //
            "androidPackageName", //
            "androidPackageSignature", //
            "appExit", //
            "batteryLevel", //
            "setBatteryMonitorEnabled", //
            "isVibrationSupported", //
            "isNotificationsEnabled", //
            "vibrate", //
            "logMessage",//
            "clearStalePNotifications", //
            "clearCookies", //
            "getReferrer", //
            "clearReferrer", //
            "netInfo",//
            "permission",//
            "versionCode",//
            "canInstall",//
            "downloadUpdate",//
            "installUpdate", //
            "deleteUpdate", //
            "currentTimeMillis", //
            "sourceDir",//
            "lastModified",//
            "setIconEnabled",//
            "setIconDisabled",//
            "getTimezoneOffset",//
            "partners",//
            "shareText",//
            "getKeyboardHeight"
        );
        // Set last so the static reference is only published once the function list is registered.
        instance = this;
    }

    // returns 1 when granted, 2 when denied
    private int checkPermission(String permission) {
        logMessage("Device::checkPermission - " + permission);
        // Checked against the activity cached by init, so calling before init fails on the null
        // activity.
        int permissionCheck = ContextCompat.checkSelfPermission(_activity, permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            logMessage("Device::checkPermission - GRANTED");
            return 1;
        }
        logMessage("Device::checkPermission - DENIED");
        return 2;
    }


    /**
     * Turns a two-level JSON object into text: each top-level key becomes an upper-cased heading
     * followed by one name:value line per nested entry. For example {"a":{"x":"1"}} becomes
     * "A\nx:1\n", and a second section would be preceded by the dashed separator line.
     */
    private String exportMetadata(JSONObject json) {
        String res = "";
        Boolean first = true;
        Iterator<?> keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // The separator goes before every section except the first, so the text never begins
            // with a dashed line.
            if (!first) {
                res = res.concat("----------------\n");
            }
            first = false;
            res = res.concat(key.toUpperCase()).concat("\n");
            JSONObject submeta = null;
            try {
                // A top-level value that is not an object throws here and the catch skips its
                // entries, leaving only the heading for that key.
                submeta = json.getJSONObject(key);
                JSONArray names = submeta.names();
                for (int i = 0; i < names.length(); i++) {
                    key = names.getString(i);
                    String value = submeta.getString(key);
                    res = res.concat(key).concat(":").concat(value).concat("\n");
                }
            } catch (JSONException e) {
            }
        }
        return res;
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Battery changes are sticky broadcasts, so registering also delivers the current battery
     * state right away and the level is filled without waiting for a change.
     */
    private void registerBattaryReceiver() {
        if (!batterMonitorRegisty) {
            try {
                // The flag is set only after a successful registration, so a throwing call leaves
                // the state as unregistered and a later call tries again.
                getActivity().registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                batterMonitorRegisty = true;
            } catch (IllegalArgumentException e) {
            }
        }


    }

    /**
     * Unregisters only when registration is recorded, since unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    private void unregisterBattaryReceiver() {
        if (batteryInfoReceiver != null && batterMonitorRegisty) {
            try {
                getActivity().unregisterReceiver(batteryInfoReceiver);
                batterMonitorRegisty = false;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Asks the app-ops service whether this app may post notifications by calling the hidden
     * checkOpNoThrow method through reflection with the hidden OP_POST_NOTIFICATION code, this
     * app's uid and package name; true only when the answer equals MODE_ALLOWED.
     */
    public boolean IsNotificationEnabled() {
        Activity context = getActivity();
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
        String pkg = context.getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored and any value would do.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Where the hidden app-ops check cannot be reached, the support library answers.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Read from the secure settings table; this is the second choice in deviceID's fallback chain.
     */
    public String androidID() {
        return Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    ;

    public String androidPackageName() {
        return Air.getPackageName();
    }

    ;

    public String androidPackageSignature() {
        return Air.getPackageSignature(Air.getPackageName());
    }

    ;

    public void appExit() {
        Air.appExit();
    }

    ;

    public double batteryLevel() {
        return normalizedBatteryLevel;
    }

    ;

    public void callInstallProcess() {
        Log.d(TAG, "::callInstallProcess");
        dispatch(ALLOW_INSTALL);
    }

    ;

    /**
     * On Android O and later the app needs the user's consent to install packages, so without it
     * RequestActivity is started; otherwise ALLOW_INSTALL is dispatched at once through
     * callInstallProcess.
     */
    public void canInstall() {
        Log.d(TAG, "::canInstall");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !this.getActivity().getPackageManager().canRequestPackageInstalls()) {
            Intent requestIntent = new Intent(this.getActivity().getApplicationContext(), RequestActivity.class);

            Log.d(TAG, "::startActivity - requestIntent");
            this.getActivity().startActivity(requestIntent);

        } else {
            // Older platforms and apps that already may install go straight to the event with no
            // prompt.
            callInstallProcess();
        }
    }

    ;


    public void clearCookies() {
        Air.logD(TAG, "clearCookies");
        //clear Cookies
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getActivity().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.removeAllCookie();
        }

    }

    ;

    /**
     * Removing the key, not writing an empty value, makes the next init see the "empty" default
     * and fetch the referrer again.
     */
    public void clearReferrer() {
        SharedPreferences settings = this.getActivity().getSharedPreferences(MARKET_REFERRAL, Context.MODE_PRIVATE);
        settings.edit().remove(MARKET_REFERRAL).commit();
    }

    /**
     * Cancels every notification this app has posted, including an update progress notification
     * still on screen.
     */
    public void clearStalePNotifications() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.i(TAG, "clearStalePNotifications: notificationManager not found, skip...");
            return;
        }

        notificationManager.cancelAll();
    }


    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    ;

    /**
     * The path is built the same way as in setDownloadComplete and installUpdate, inside the app's
     * private files directory; returns false when the file does not exist or cannot be deleted.
     */
    public Boolean deleteUpdate(String fileName) {
        File file = new File(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + fileName);
        return file.delete();
    }

    ;

    /**
     * Tries the telephony device id first, then the Android ID, then the literal "noid", so the
     * result is never null or empty.
     */
    public String deviceID() {

        String deviceID = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // On Android M and later the slot-indexed call asks for the id of slot 0; older
            // platforms only have the single-id call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceID = telephonyManager.getDeviceId(0);
            } else {
                deviceID = telephonyManager.getDeviceId();
            }
        } catch (SecurityException e) {
            Log.d(TAG, "MainContext.deviceID -> FAILED");
        }

        // A missing phone permission, a device without telephony or an empty answer all land here
        // and fall back to the Android ID.
        if (deviceID == null || deviceID.length() == 0) {
            deviceID = androidID();
        }

        if (deviceID == null || deviceID.length() == 0) {
            deviceID = "noid";
        }

        return deviceID;
    }

    ;

    /**
     * Returns a fresh map with two keys, manufacturer and product, taken from the build constants.
     */
    public Map<String, String> deviceInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("product", Build.PRODUCT);
        return map;
    }

    ;

    public String deviceLocale() {
        return Locale.getDefault().toString();
    }

    ;

    public String deviceModel() {
        return Build.MODEL;
    }

    ;

    /**
     * Always returns null; the host receives no user name.
     */
    public String deviceUserName() {
        return null;
    }

    ;

    /**
     * Joins the release name and the numeric API level with one space, for example "9 28".
     */
    public String deviceVersion() {
        return Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
    }

    ;

    /**
     * Stops battery monitoring before the parent disposes, and clears initialized so a later init
     * redoes vibrator, battery and referrer setup.
     */
    @Override
    public void dispose() {

        // The requested flag is cleared here too so a later setBatteryMonitorEnabled(true) is not
        // skipped as a no-op.
        this.batterMonitorEnabled = false;
        this.unregisterBattaryReceiver();
        this.initialized = false;

        super.dispose();
    }

    /**
     * Posts a progress notification at 0 of 100, then hands the URL and both timeouts to UpdateApp
     * together with this context, and shows the toast right after starting rather than when the
     * download ends.
     */
    public void downloadUpdate(String url, int connectTimeout, int readTimeout, String title, String contentText, String textToast) {
        Log.d(TAG, "::downloadUpdate");

        Context context = getActivity().getApplicationContext();
        // The small icon is looked up by resource name at run time, so the drawable with this name
        // must be packaged with the app.
        int smallIconId = Resources.getResourseIdByName(context.getPackageName(), "drawable", "ic_stat_notify_msg");

        ntfManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ntfManager == null) {
            Log.e(TAG, "downloadUpdate: can't get notification service, skip sending");
            return;
        }
        String CHANNEL_ID = "default";
        // From Android O every notification needs a channel; this one is low importance with
        // lights, vibration and sound switched off so progress updates stay silent. Creating a
        // channel that already exists does not duplicate it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", importance);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);

            ntfManager.createNotificationChannel(mChannel);
        }

        // The builder is kept in a field so progress and completion updates change the same
        // notification instead of building a new one.
        ntfBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        ntfBuilder.setContentTitle(title)
                .setContentText(contentText)
                .setSmallIcon(smallIconId)
                .setProgress(100, 0, false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setChannelId(CHANNEL_ID);
        ntfManager.notify(NOTIF_ID, ntfBuilder.build());

        // The task receives the application context plus this object, and the timeouts are passed
        // through unchanged.
        UpdateApp atualizaApp = new UpdateApp();
        atualizaApp.setContext(context, this, connectTimeout, readTimeout);

        String[] a = new String[1];
        a[0] = url;
        //Run file download
        atualizaApp.execute(a);


        // The toast uses the application context, so it does not depend on the activity staying in
        // front.
        Toast.makeText(context, textToast.toString(), Toast.LENGTH_LONG).show();
    }

    ;

    /**
     * Measures the space below the visible part of the window: the decor view height minus the
     * bottom of the visible frame. With a 1920-pixel decor view and a visible frame ending at
     * 1180, the result is 740.
     */
    public int getKeyboardHeight() {
        int result = -1;
        Rect r = new Rect();
        View v = this.getActivity().getWindow().getDecorView();
        v.getWindowVisibleDisplayFrame(r);
        result = v.getHeight() - r.bottom;
        return result;
    }

    /**
     * Returns the stored referrer or an empty string, which is also what callers get before init's
     * asynchronous fetch has finished.
     */
    public String getReferrer() {
        SharedPreferences settings = this.getActivity().getSharedPreferences(MARKET_REFERRAL, Context.MODE_PRIVATE);
        String referrer = settings.getString(MARKET_REFERRAL, "");
        return referrer;
    }

    /**
     * Gives the current offset from UTC in seconds, daylight saving included; for a zone three
     * hours east of UTC the offset is 10800000 milliseconds, returned as 10800, and zones west of
     * UTC give negative values.
     */
    public int getTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        // Passing the current instant makes getOffset pick the daylight-saving rule in force now
        // rather than the zone's raw offset.
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        return offsetInMillis / 1000;
    }

    /**
     * No active network counts as offline, and a network that is still connecting already counts
     * as connected.
     */
    public Boolean hasInternetConnection() {
        Boolean connected;
        NetworkInfo activeNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
        connected = (activeNetworkInfo == null) ? false : activeNetworkInfo.isConnectedOrConnecting();

        return connected;
    }

    ;

    /**
     * Everything before the initialized check runs on every call, so the cached activity and the
     * permission list are refreshed each time, while vibrator, battery monitor, security provider
     * and referrer setup run only once until dispose.
     */
    public void init() {
        logMessage("Device::init");
        //Get Permissions list
        try {
            // The activity is cached first because every later step, including the one-time part
            // below, reads it through this field.
            _activity = getActivity();
            PackageInfo info = _activity.getPackageManager().getPackageInfo(
                    _activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Logs a Base64 SHA digest of each signing certificate; the loop only logs and changes
            // no state.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("PandaDigest: ", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }

            PackageManager pm = _activity.getPackageManager();
            // A second lookup with the permissions flag is needed because the first one asked only
            // for signatures.
            PackageInfo packageInfo = pm.getPackageInfo(_activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                // get the permissions from application info
                String[] permissions = packageInfo.requestedPermissions;
                logMessage("Device::init - Permissions count = " + permissions.length);

                // The declared permissions are copied into a mutable list so the grouped checks
                // can scan them in manifest order.
                if (permissions.length > 0) {
                    // permission array as list
                    List<String> requestedPermissionsList = Arrays.asList(permissions);
                    _requestedPermissionsArrayList = new ArrayList<String>();
                    _requestedPermissionsArrayList.addAll(requestedPermissionsList);
                }
            } else {
                logMessage("Device::init - Permissions array is null");
            }
        } catch (Exception e) {
            Log.e("PandaDigest: ERROR:", e.getMessage());
        }
        // Reached even when the try block failed, so a failure above still lets the one-time setup
        // run.
        if (this.initialized == true)
            return;
        this.vibrator = (Vibrator) _activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Goes through the public setter so the requested and registered flags stay consistent
        // with a later host call.
        this.setBatteryMonitorEnabled(true);

        try {
            // Asks Google Play services to update the platform's security provider; when Play
            // services cannot help, the error is logged and init goes on.
            ProviderInstaller.installIfNeeded(_activity.getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            Log.e("SecurityException", "GooglePlayServicesUtil.getErrorDialog");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }

        // The fetch is skipped whenever any referrer is already stored, so the install referrer
        // service is contacted at most once until clearReferrer removes the value.
        SharedPreferences settings = this.getActivity().getSharedPreferences(MARKET_REFERRAL, Context.MODE_PRIVATE);
        String referrer = settings.getString(MARKET_REFERRAL, "empty");
        Log.i("MainContextBase", "PlayMarket::referral - [" + referrer + "]");
        // The "empty" default only marks a missing key; getReferrer reads the same key with an
        // empty-string default instead.
        if (referrer.equals("empty")) {
            Log.i("MainContextBase", "PlayMarket::referral - request");
            mReferrerClient = InstallReferrerClient.newBuilder(_activity.getApplicationContext()).build();
            // The connection completes asynchronously; initialized is set below before the
            // referrer arrives, so the stored value appears some time after init returns.
            mReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK: {
                            ReferrerDetails response = null;
                            try {
                                Log.v(TAG, "InstallReferrer conneceted");
                                // The answer is read and stored while the connection is still
                                // open, and the connection is ended only afterwards.
                                response = mReferrerClient.getInstallReferrer();
                                String referralString = response.getInstallReferrer();
                                Log.i("MainContextBase", "PlayMarket::referral - recv: [" + referralString + "]");
                                SharedPreferences settings = getActivity().getSharedPreferences(MARKET_REFERRAL, Context.MODE_PRIVATE);

                                // commit writes synchronously, so the value is on disk before the
                                // connection is closed.
                                settings.edit().putString(MARKET_REFERRAL, referralString).commit();
                                mReferrerClient.endConnection();

                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mReferrerClient.endConnection();
                                return;
                            }
                            break;
                        }
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Log.w(TAG, "InstallReferrer not supported");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Log.w(TAG, "Unable to connect to the service");
                            break;
                        default:
                            Log.w(TAG, "responseCode not found.");
                    }
                    // Ended on success above; any other answer ends the connection here.
                    if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                        mReferrerClient.endConnection();
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        }

        // Set only at the end, so an exception in the one-time part lets the next init try it
        // again.
        this.initialized = true;
    }

    ;

    /**
     * Starts the system installer for a file in the app's private files directory, normally the
     * one named by the UPDATE_DOWNLOADED event.
     */
    public void installUpdate(String fileName) {
        Log.d(TAG, "::installUpdate - " + fileName);
        Context context = getActivity().getApplicationContext();
        File fileToInstall = new File(context.getFilesDir(), fileName);
        Intent installIntent = null;
        // From Android N a plain file URI cannot be handed to another app, so the file is shared
        // through a content URI from FileProvider with a read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String providerBase = getActivity().getPackageName();
            Log.d(TAG, "InstallUpdate 1");
            installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            // The authority is the package name plus ".fileprovider"; the manifest must declare a
            // provider with exactly this authority or getUriForFile throws.
            installIntent.setDataAndType(FileProvider.getUriForFile(context, providerBase + ".fileprovider", fileToInstall), UPDATE_PACKAGE);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Log.d(TAG, "InstallUpdate 2");
            // Older platforms accept a direct file URI opened with the view action in a new task.
            installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.parse("file://" + fileToInstall.getAbsolutePath()), UPDATE_PACKAGE);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getActivity().startActivity(installIntent);

    }

    ;

    /**
     * Returns a map with two flags: success tells whether the notification service was found, and
     * enabled is the answer from IsNotificationEnabled, left false when the service is missing.
     */
    public Map<String, Boolean> isNotificationsEnabled() {
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        Boolean enabled = false;
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.i(TAG, "isNotificationsEnabled: notificationManager not found, skip...");
            result.put("success", false);
        } else {
            result.put("success", true);
            enabled = IsNotificationEnabled();
        }

        result.put("enabled", enabled);
        return result;
    }

    ;

    /**
     * The vibrator is obtained in init, so before init this always answers false.
     */
    public Boolean isVibrationSupported() {
        // Below Honeycomb there is no hasVibrator call, so having a vibrator service is taken as
        // support.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            return (this.vibrator == null) ? false : true;
        }
        return (this.vibrator == null || this.vibrator.hasVibrator() == false) ? false : true;
    }

    ;

    /**
     * File.lastModified gives the time in milliseconds since the epoch, or 0 when the file does
     * not exist or cannot be read.
     */
    public long lastModified(String sourceDir) {
        File file = new File(sourceDir);
        return file.lastModified();
    }

    public void logMessage(String message) {
        Log.d("PANDA.Flash", message);
    }

    ;

    /**
     * Delegates entirely to ConnectionInfo.getInfo with the application context.
     */
    public HashMap<String, Object> netInfo() {
        return ConnectionInfo.getInfo(this.getActivity().getApplicationContext());
    }

    ;

    /**
     * Builds one record per installed package as "package,versionName,lastUpdateTime" with
     * ",label" appended only for packages that hold the INTERNET permission, each record ending in
     * "|"; for example "p.q,2.1,<time>,Q|". Uses the activity cached by init.
     */
    public String partners() {
        String apps_str = "";
        try {
            final PackageManager pm = _activity.getPackageManager();
            List<PackageInfo> installed = pm.getInstalledPackages(0);

            for (PackageInfo pi : installed) {
                apps_str += pi.packageName + "," + pi.versionName + "," + pi.lastUpdateTime;
                // The label is looked up only for packages granted INTERNET; a failing lookup is
                // logged and the record keeps its three fields.
                if (pm.checkPermission(Manifest.permission.INTERNET, pi.packageName) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        ApplicationInfo application = new ApplicationInfo();
                        pi.applicationInfo = application;
                        apps_str += "," + pm.getApplicationLabel(pm.getApplicationInfo(pi.packageName, 0)).toString();
                    } catch (Exception e) {
                        Log.e("setInternetApps", e.getMessage());
                    }
                }
                // The terminator is appended even when the label lookup failed, so every record
                // keeps its boundary.
                apps_str += "|";
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        return apps_str;

    }

    // returns 1 when granted, 2 when denied, 3 when not declared or only requested
    public int permission(String command) {
        // Codes returned: 1 granted, 2 denied, 3 when nothing matching is declared or a request
        // was only started, and 0 for the sensors check on platforms without body sensors. For
        // example checkCameraAccess with the camera granted gives 1.
        logMessage("Device::permission - " + command);
        String perm_name = "";
        // Starts at denied, so a grouped check running before init, while the declared list is
        // still null, reports 2 rather than 3.
        int result = 2;
        // An unknown command string throws here before any case runs.
        switch (commands.valueOf(command)) {
            case checkCameraAccess:
                perm_name = Manifest.permission.CAMERA;
                result = checkPermission(perm_name);
                break;
            case checkMicAccess:
                perm_name = Manifest.permission.RECORD_AUDIO;
                result = checkPermission(perm_name);
                break;
            case checkPhoneAccess:
                // Grouped checks test only the first declared permission of the group, in manifest
                // order; if READ_PHONE_STATE is declared before READ_CALL_LOG, only
                // READ_PHONE_STATE decides the answer.
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_PHONE_STATE) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.PROCESS_OUTGOING_CALLS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.WRITE_CALL_LOG) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_CALL_LOG) ||
                                _requestedPermissionsArrayList.get(i).equals("android.permission.CALL_PHONE") ||
                                _requestedPermissionsArrayList.get(i).equals("android.permission.USE_SIP") ||
                                _requestedPermissionsArrayList.get(i).equals("com.android.voicemail.permission.ADD_VOICEMAIL")
                                ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            result = checkPermission(perm_name);
                            return result;
                        }
                    }
                    // A declared list with no permission of the group gives 3, telling the host
                    // the app never declared this access.
                    result = 3;

                }
                break;
            case checkStorageAccess:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            result = checkPermission(perm_name);
                            return result;
                        }
                    }
                    result = 3;

                }
                break;
            case checkContactsAccess:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.GET_ACCOUNTS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_CONTACTS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.WRITE_CONTACTS)
                                ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            result = checkPermission(perm_name);
                            return result;
                        }
                    }
                    result = 3;
                }
                break;
            case checkCalendarAccess:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.WRITE_CALENDAR) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_CALENDAR)
                                ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            result = checkPermission(perm_name);
                            return result;
                        }
                    }
                    result = 3;
                }
                break;
            case checkLocationAccess:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            result = checkPermission(perm_name);
                            return result;
                        }
                    }
                    result = 3;
                }
                break;
            case checkSensorsAccess:
                // Body sensors are a runtime permission only from KitKat Watch on; older platforms
                // get 0 without any check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    perm_name = "android.permission.BODY_SENSORS";
                    result = checkPermission(perm_name);
                } else {
                    // 0 is returned only by this case and marks a platform that has no body
                    // sensors permission to check.
                    result = 0;
                }
                break;
            case checkSMSAccess:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.SEND_SMS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.RECEIVE_SMS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.RECEIVE_WAP_PUSH) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.RECEIVE_MMS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_SMS)
                                ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            result = checkPermission(perm_name);
                            return result;
                        }
                    }
                    result = 3;
                }
                break;
            case installPackages:
                perm_name = "android.permission.REQUEST_INSTALL_PACKAGES";
                result = checkPermission(perm_name);
                break;
            case requestInstallPackages:
                perm_name = "android.permission.REQUEST_INSTALL_PACKAGES";
                // Every request in this method uses the same request code and returns 3 at once,
                // since the user's answer arrives later; the host has to run the matching check
                // again to learn it.
                ActivityCompat.requestPermissions(_activity, new String[]{perm_name}, 19001);

                result = 3;
                break;
            // Like the grouped checks, the request names only the first declared permission of the
            // group and then leaves the loop.
            case requestContacts:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.GET_ACCOUNTS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_CONTACTS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.WRITE_CONTACTS)
                            ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            ActivityCompat.requestPermissions(_activity, new String[]{perm_name}, 19001);
                            // This break leaves only the for loop; the switch continues to the
                            // result assignment below.
                            break;
                        }
                    }

                }
                result = 3;
                break;
            case requestCamera:
                perm_name = "android.permission.CAMERA";
                ActivityCompat.requestPermissions(_activity, new String[]{perm_name}, 19001);
                result = 3;
                break;
            case requestMic:
                perm_name = "android.permission.RECORD_AUDIO";
                ActivityCompat.requestPermissions(_activity, new String[]{perm_name}, 19001);
                result = 3;
                break;
            case requestPhone:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_PHONE_STATE) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.PROCESS_OUTGOING_CALLS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.WRITE_CALL_LOG) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_CALL_LOG) ||
                                _requestedPermissionsArrayList.get(i).equals("android.permission.CALL_PHONE") ||
                                _requestedPermissionsArrayList.get(i).equals("android.permission.USE_SIP") ||
                                _requestedPermissionsArrayList.get(i).equals("com.android.voicemail.permission.ADD_VOICEMAIL")
                            ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            ActivityCompat.requestPermissions(_activity, new String[]{perm_name}, 19001);
                            break;
                        }
                    }

                }
                result = 3;
                break;
            case requestCalendar:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.WRITE_CALENDAR) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_CALENDAR)
                            ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            ActivityCompat.requestPermissions(_activity, new String[]{perm_name}, 19001);
                            break;
                        }
                    }

                }
                result = 3;
                break;
            case requestLocation:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            ActivityCompat.requestPermissions(_activity, new String[]{perm_name}, 19001);
                            break;
                        }
                    }

                }
                result = 3;
                break;
            case requestStorage:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            ActivityCompat.requestPermissions(_activity, new String[]{perm_name}, 19001);
                            break;
                        }
                    }

                }
                result = 3;
                break;
            case requestSensors:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    perm_name = "android.permission.BODY_SENSORS";
                    ActivityCompat.requestPermissions(_activity, new String[]{perm_name}, 19001);
                    result = 3;
                }
                result = 3;
                break;
            case requestSMS:
                if (_requestedPermissionsArrayList != null) {
                    for (int i = 0; i < _requestedPermissionsArrayList.size(); i++) {
                        if (_requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.SEND_SMS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.RECEIVE_SMS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.RECEIVE_WAP_PUSH) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.RECEIVE_MMS) ||
                                _requestedPermissionsArrayList.get(i).equals(android.Manifest.permission.READ_SMS)
                            ) {
                            perm_name = _requestedPermissionsArrayList.get(i);
                            ActivityCompat.requestPermissions(_activity, new String[]{perm_name}, 19001);
                            break;
                        }
                    }

                }
                result = 3;
                break;
            // Opens the system's details screen for this app; NO_HISTORY and EXCLUDE_FROM_RECENTS
            // keep that screen out of the back stack and the recent list after the user leaves it.
            case openSettings:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + _activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                _activity.startActivity(intent);
                result = 3;
                break;
            // Every current enum constant has a case, so only a constant added later without its
            // own case lands here.
            default:
                result = 3;
                break;
        }

        return result;
    }

    /**
     * Starts the launch activity in a fresh task, clearing the current one, and then ends the
     * process.
     */
    public void reboot() {
        // makeRestartActivityTask marks the launch component's intent to clear any existing task
        // and start a new one.
        Intent intent = IntentCompat.makeRestartActivityTask(getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName()).getComponent());
        getActivity().startActivity(intent);
        // The exit comes after startActivity so the restart is already handed to the system before
        // the process ends.
        System.exit(0);
    }

    /**
     * Registers or unregisters the battery receiver to match the requested state and records it;
     * events then flow through batteryInfoReceiver.
     */
    public void setBatteryMonitorEnabled(Boolean value) {

        // Repeating the current state returns early, so the receiver is never registered twice by
        // this path.
        if (value == this.batterMonitorEnabled) {
            return;
        }

        Log.d(TAG, "MainContext.setBatteryMonitorEnabled -> " + value.toString());

        if (value) {
            this.registerBattaryReceiver();
        } else {
            this.unregisterBattaryReceiver();
        }

        // The requested state is stored even if registration threw, while batterMonitorRegisty
        // keeps the real registration state.
        this.batterMonitorEnabled = value;
    }

    ;

    /**
     * Initialised with the field, so it exists before init registers it and is the same object
     * that unregister later removes.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are read as doubles so the division below is not integer division; a
            // missing scale defaults to 1 to avoid dividing by zero.
            double level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            double scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
            // Level 45 over scale 100 gives 0.45; a broadcast with no level gives -1 / 1 = -1, the
            // same value used for unknown.
            normalizedBatteryLevel = level / scale;
            // The event carries no data; listeners read the new value through batteryLevel.
            dispatch(BATTERY_LEVEL_CHANGED);
        }
    };

    /**
     * Posts a final "Download complete" state and cancels the notification right away, then
     * reports success with the file name and its full path in the files directory, or failure when
     * fileName is null.
     */
    public void setDownloadComplete(String fileName) {
        Log.d(TAG, "setDownloadComplete");
        ntfBuilder.setContentText("Download complete")
                  .setProgress(0, 0, false);
        ntfManager.notify(NOTIF_ID, ntfBuilder.build());
        // Cancelling right after the final post removes the notification from the shade, so the
        // complete text may not stay visible.
        ntfManager.cancel(NOTIF_ID);
        // A null name is the only failure signal this method handles, and it dispatches
        // UPDATE_FAILED with no payload.
        if (fileName != null) {
            HashMap<String, Object> hash = new HashMap<String, Object>();
            hash.put("filename", fileName);
            hash.put("fullpath", getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + fileName);
            dispatch(UPDATE_DOWNLOADED, hash);
        } else {
            dispatch(UPDATE_FAILED);
        }
    }

    ;

    /**
     * Moves the notification's bar to the given percent of 100, reusing the builder from
     * downloadUpdate, and forwards both numbers to the host.
     */
    public void setDownloadProgress(int percent, int readyBytes) {
        Log.d(TAG, "::setDownloadProgress - " + percent + " " + readyBytes);
        ntfBuilder.setProgress(100, percent, false);
        ntfManager.notify(NOTIF_ID, ntfBuilder.build());
        HashMap<String, Object> hash = new HashMap<String, Object>();
        // Values are sent as strings, so the host must parse them back to numbers.
        hash.put("percent", String.valueOf(percent));
        hash.put("readyBytes", String.valueOf(readyBytes));
        dispatch(UPDATE_PROGRESS, hash);
    }

    /**
     * Disables the given component of this package, which removes a launcher icon when the
     * component is a launcher activity; DONT_KILL_APP keeps the process running. Any exception
     * gives false.
     */
    public Boolean setIconDisabled(String activityClassName) {
        Boolean result = false;
        try {
                _activity.getPackageManager().setComponentEnabledSetting
                        (new ComponentName(_activity.getPackageName(), activityClassName),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counterpart of setIconDisabled: re-enables the component with the same flag and returns
     * false on any exception.
     */
    public Boolean setIconEnabled(String activityClassName) {
        Boolean result = false;
        try {
            _activity.getPackageManager().setComponentEnabledSetting
                    (new ComponentName(_activity.getPackageName(), activityClassName),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends plain text with a subject through the system share sheet; the title is shown on the
     * chooser and is not part of the shared data.
     */
    public void shareText(String title, String subject, String text) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // The chooser makes the system list every app able to receive text/plain, rather than
        // opening a default handler.
        getActivity().startActivity(Intent.createChooser(sharingIntent, title));
    }

    ;

    /**
     * Returns the path of the installed package file, which lastModified can then read for its
     * timestamp.
     */
    public String sourceDir() {
        return getActivity().getApplicationContext().getApplicationInfo().sourceDir;
    }

    /**
     * Collects the device locale plus the locale of every enabled input method subtype; the set
     * removes duplicates, and the array order is not fixed because it comes from a HashSet.
     */
    public String[] userLanguages() {
        Set<String> locales = new HashSet<String>();
        locales.add(deviceLocale());

        // Subtype listing exists only from Honeycomb on; older platforms return just the device
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            for (InputMethodInfo inputMethod : imm.getEnabledInputMethodList()) {
                for (InputMethodSubtype subtype : imm.getEnabledInputMethodSubtypeList(inputMethod, false)) {
                    locales.add(subtype.getLocale());
                }
            }
        }
        // Passing a zero-length array lets toArray allocate one of the right size.
        return locales.toArray(new String[0]);
    }

    ;

    /**
     * Returns the int versionCode widened to long, or 0 when the package lookup fails.
     */
    @SuppressWarnings("null")
    public long versionCode() {
        int versionCode = 0;
        try {
            // The package is looked up by its own name with no extra flags, since only the version
            // code is needed.
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        return versionCode;
    }

    ;

    /**
     * Vibrates for the given number of milliseconds only when isVibrationSupported agrees;
     * otherwise nothing happens and no error is raised.
     */
    public void vibrate(int milliseconds) {
        if (this.isVibrationSupported() == true) {
            this.vibrator.vibrate(milliseconds);
        }
    }

    ;


}

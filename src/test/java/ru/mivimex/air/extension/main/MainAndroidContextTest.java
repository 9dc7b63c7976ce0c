/*
 * Covers the Main context. init stores the install referrer, registers for push and watches the
 * battery. A cached push token counts only when the stored app version matches. Without Play
 * services, init shows a dialog and gives no token. The tests also cover the advertiser ID,
 * permission command results, the install permission round trip through RequestActivity, device
 * and network facts, notifications, vibration, sharing and launcher icons. Device installs Play
 * services and the Play Store into the application before the calls that need them.
 */
package ru.mivimex.air.extension.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import host.AirHost;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MainAndroidContextTest {
	private final AirHost air = new AirHost();
	private final Application app = air.activity.getApplication();
	private final AirHost.Ctx main = air.open("Main");

	@Test
	public void initStoresTheReferrerRegistersForPushAndMonitorsTheBattery() {
		Device.installPlayServices(app);
		Device.installPlayStore(app, "utm_source=partner&utm_campaign=spring");
		main.call("init");
		main.await("main.fcm_registered");
		String token = (String) main.call("getToken");
		assertTrue(token.contains(":"));
		assertEquals("utm_source=partner&utm_campaign=spring",
				AirHost.await(() -> "".equals(main.call("getReferrer")) ? null : main.call("getReferrer"), "referrer"));
		main.call("clearReferrer");
		assertEquals("", main.call("getReferrer"));

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		// A sticky broadcast with level 45 and scale 100 gives a battery level of 45/100 = 0.45.
		app.sendStickyBroadcast(battery);
		main.await("main.battery_level_changed");
		assertEquals(0.45, main.call("batteryLevel"));
		main.call("setBatteryMonitorEnabled", false);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 10);
		app.sendStickyBroadcast(battery);
		// Pending deliveries run first, so the level staying at 0.45 instead of becoming 0.10
		// shows that monitoring is off.
		shadowOf(getMainLooper()).idle();
		assertEquals(0.45, main.call("batteryLevel"));
	}

	@Test
	public void aCachedTokenCountsOnlyForTheSameAppVersion() {
		Device.installPlayServices(app);
		app.getSharedPreferences("mivimex_prefs", Context.MODE_PRIVATE).edit()
				.putString("fcm.reg_id", "cached-token").putInt("appVersion", 33400140).commit();
		main.call("init");
		assertTrue(main.has("main.fcm_registered"));
		assertEquals("cached-token", main.call("getToken"));

		AirHost.Ctx other = air.open("Main");
		// The stored version becomes 1, which no longer matches, so the second context's init
		// registers a fresh token.
		app.getSharedPreferences("mivimex_prefs", Context.MODE_PRIVATE).edit().putInt("appVersion", 1).commit();
		other.call("init");
		assertTrue(other.has("main.fcm_registered"));
		String fresh = (String) other.call("getToken");
		assertFalse(fresh.equals("cached-token"));
	}

	@Test
	public void withoutPlayServicesThereIsNoTokenButADialog() {
		// Play services were never installed, so init gives no token and shows a dialog.
		main.call("init");
		shadowOf(getMainLooper()).idle();
		assertFalse(main.has("main.fcm_registered"));
		assertNull(main.call("getToken"));
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theAdvertiserIdIsTheDevicesOwn() {
		Device.installPlayServices(app);
		main.call("deviceAdvertiserID");
		String first = (String) main.await("main.advertiserID");
		main.events.clear();
		main.call("deviceAdvertiserID");
		assertEquals(first, main.await("main.advertiserID"));
		// The advertiser ID is 36 characters long, the length of a UUID string, and stays the same
		// across calls.
		assertEquals(36, first.length());
	}

	@Test
	public void permissionCommands() {
		main.call("init");
		// The camera check returns 2 before the grant and 1 after it; the phone check returns 2,
		// and the SMS and calendar checks return 3.
		assertEquals(2, main.call("permission", "checkCameraAccess"));
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
		assertEquals(1, main.call("permission", "checkCameraAccess"));
		assertEquals(2, main.call("permission", "checkPhoneAccess"));
		assertEquals(3, main.call("permission", "checkSMSAccess"));
		assertEquals(3, main.call("permission", "checkCalendarAccess"));

		// Each request command returns 3 and asks the activity for exactly one permission, which
		// is read back as the first one requested.
		assertEquals(3, main.call("permission", "requestMic"));
		assertEquals(android.Manifest.permission.RECORD_AUDIO,
				shadowOf(air.activity).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(3, main.call("permission", "requestLocation"));
		assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION,
				shadowOf(air.activity).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(3, main.call("permission", "requestInstallPackages"));
		assertEquals(android.Manifest.permission.REQUEST_INSTALL_PACKAGES,
				shadowOf(air.activity).getLastRequestedPermission().requestedPermissions[0]);

		// openSettings opens the app details page for this package's URI.
		assertEquals(3, main.call("permission", "openSettings"));
		Intent settings = shadowOf(air.activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:air.ru.mivimex.wpcm", settings.getDataString());

		assertNull(main.call("permission", "checkNothing"));
		// An unknown command returns null and records an IllegalArgumentException as the error.
		assertTrue(main.error().startsWith("java.lang.IllegalArgumentException"));
	}

	@Test
	public void canInstallAsksTheSystemFirstWhenInstallsAreNotAllowed() {
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
		// With installs not allowed, canInstall starts RequestActivity and sends no allow_install
		// event yet.
		main.call("canInstall");
		Intent started = shadowOf(air.activity).getNextStartedActivity();
		assertEquals(RequestActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(main.has("main.allow_install"));

		ActivityController<RequestActivity> request = Robolectric.buildActivity(RequestActivity.class, started).setup();
		// RequestActivity asks the system screen for unknown app sources for a result.
		Intent ask = shadowOf(request.get()).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
		// Installs are allowed before the result arrives, so the activity's check after the result
		// passes.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		shadowOf(request.get()).receiveResult(ask, android.app.Activity.RESULT_OK, null);
		assertTrue(main.has("main.allow_install"));
		assertTrue(request.get().isFinishing());

		main.events.clear();
		// With installs already allowed, canInstall sends allow_install directly.
		main.call("canInstall");
		assertTrue(main.has("main.allow_install"));
	}

	@Test
	public void deviceFactsAndNetwork() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		assertEquals("a1b2c3d4e5f60789", main.call("deviceID"));
		assertTrue(((String) main.call("androidPackageSignature")).trim().length() > 20);
		assertEquals("air.ru.mivimex.wpcm", main.call("androidPackageName"));
		assertEquals(33400140, Integer.parseInt((String) main.call("versionCode")));
		assertTrue(((String) main.call("deviceVersion")).endsWith(" 35"));
		assertEquals(java.util.Locale.getDefault().toString(), main.call("deviceLocale"));
		assertTrue(((List<?>) main.call("userLanguages")).contains(java.util.Locale.getDefault().toString()));
		assertTrue(((Map<?, ?>) main.call("deviceInfo")).containsKey("manufacturer"));
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+03:00"));
		// GMT+03:00 gives 3 × 3600 = 10800 seconds; passing null to setDefault afterwards restores
		// the default zone for other tests.
		assertEquals(3 * 3600, main.call("getTimezoneOffset"));
		java.util.TimeZone.setDefault(null);
		assertEquals(app.getApplicationInfo().sourceDir, main.call("sourceDir"));
		// The reported time must be within 5 seconds of the test's clock.
		assertTrue(Math.abs(Long.parseLong((String) main.call("currentTimeMillis")) - System.currentTimeMillis()) < 5000);

		assertEquals(true, main.call("hasInternetConnection"));
		Map<?, ?> net = (Map<?, ?>) main.call("netInfo");
		assertEquals(true, net.get("connected"));
		assertEquals(false, net.get("roaming"));
		shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(false, main.call("hasInternetConnection"));
		// With no active network, netInfo shrinks to connected false only.
		assertEquals(Map.of("connected", false), main.call("netInfo"));
	}

	@Test
	public void notificationsVibrationSharingAndIcons() {
		main.call("init");
		assertEquals(true, ((Map<?, ?>) main.call("isNotificationsEnabled")).get("success"));
		assertEquals(true, main.call("isVibrationSupported"));
		main.call("vibrate", 300);
		// The vibrator records the requested 300 ms.
		assertEquals(300, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		main.call("shareText", "Share", "Subject", "Body");
		Intent chooser = shadowOf(air.activity).getNextStartedActivity();
		// shareText wraps the send intent in a chooser, so the text is read from the inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));

		// The icon calls take a component class name, switch its enabled state and return true.
		assertEquals(true, main.call("setIconDisabled", "com.adobe.air.AppEntry"));
		PackageManager pm = app.getPackageManager();
		android.content.ComponentName entry = new android.content.ComponentName(app, "com.adobe.air.AppEntry");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(entry));
		assertEquals(true, main.call("setIconEnabled", "com.adobe.air.AppEntry"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(entry));

		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(7, new android.app.Notification());
		main.call("clearStalePNotifications");
		// Notification 7 is posted so that clearStalePNotifications has something to remove,
		// leaving none.
		assertEquals(0, shadowOf(nm).size());
		main.call("clearCookies");
		main.call("logMessage", "hello");
		// None of the calls in this test may record an error.
		assertNull(main.error());
	}
}

/*
 * Installs packages into Robolectric's package manager and wires a bindable install-referrer
 * service, so code under test that looks for Play services or binds to the Play Store finds them.
 * It also gives the app a signing certificate, shifts the default time zone to reach a wanted
 * local hour, and resets a static counter. Every method changes process-wide test state and must
 * run before the code that reads that state.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * Plays the device's own apps that the code talks to: Google Play services (a package that is
 * installed) and the Play Store's install referrer service, which answers the referrer that the
 * store recorded at install.
 */
public class Device {
	public static void installPlayServices(Application app) {
		install(app, "com.google.android.gms", 240000000);
	}

	/** The Play Store app (Play Billing's service is there with it), with an organic install. */
	public static void installPlayStore(Application app) {
		installPlayStore(app, "utm_source=google-play&utm_medium=organic");
	}

	public static void installPlayStore(Application app, final String referrer) {
		install(app, "com.android.vending", 84000000);
		ComponentName service = new ComponentName("com.android.vending",
				"com.google.android.finsky.externalreferrer.GetInstallReferrerService");
		// Registering the component with a filter for the bind action lets an intent for that
		// action resolve to it; setComponentNameAndServiceForBindService then decides which binder
		// the bind delivers.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service,
				new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
		// This is in seconds since the epoch, taken when installPlayStore runs; the click time is
		// 60 s earlier. For installed = 1000000, the answer holds 999940 and 1000000.
		final long installed = System.currentTimeMillis() / 1000;
		shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
			@Override
			public Bundle c(Bundle request) {
				Bundle answer = new Bundle();
				answer.putString("install_referrer", referrer);
				answer.putLong("referrer_click_timestamp_seconds", installed - 60);
				answer.putLong("install_begin_timestamp_seconds", installed);
				return answer;
			}
		});
	}

	/** An installed app is signed: gives the app under test a signing certificate, as the installer does. */
	public static void signApp(Application app) {
		try {
			PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
			// Replaces any signatures with a single certificate built from the hex string.
			own.signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the device's time zone, a whole-hour one, so that the local hour is now the given one. */
	public static void localHour(int hour) {
		int utcHour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
		// Maps the hour difference into -11..12. For hour 2 at UTC 22: (-20 % 24 + 35) % 24 - 11 =
		// 4. For hour 23 at UTC 1 it gives -2.
		int offset = ((hour - utcHour) % 24 + 24 + 11) % 24 - 11;
		// %+03d writes 4 as +04 and -2 as -02, giving names such as GMT+04:00.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** A new process of the app: the class's in-memory id counter registerId starts again at 0. */
	public static void newProcess(Class<?> counterOwner) throws ReflectiveOperationException {
		// The owner must have a static int field named registerId; otherwise a
		// ReflectiveOperationException or an IllegalArgumentException reaches the caller.
		java.lang.reflect.Field counter = counterOwner.getDeclaredField("registerId");
		counter.setAccessible(true);
		counter.setInt(null, 0);
	}

	private static void install(Application app, String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		// Both PackageInfo and its ApplicationInfo carry the package name, and the version code is
		// the caller's.
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.enabled = true;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}

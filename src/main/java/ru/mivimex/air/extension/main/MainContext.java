/*
 * Exposes device and app information to an extension host through the function names registered in
 * the constructor: network state, a device identifier, the user name, locale and input languages,
 * package name and signature, battery level, vibration and app exit. The init function must run
 * first. It registers a battery receiver that caches a normalized level and dispatches a change
 * event, and it fetches the vibrator. The dispose method unregisters that receiver only if init
 * ran. Before init, batteryLevel returns -1 and vibration reports unsupported.
 */
package ru.mivimex.air.extension.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.ExtensionContext;

public class MainContext extends ExtensionContext {

	public static String BATTERY_LEVEL_CHANGED = "main.battery_level_changed";

	/**
	 * Stays -1.0 until the first battery broadcast arrives.
	 */
	private double normalizedBatteryLevel = -1.0;
	private Vibrator vibrator;
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

		public void onReceive (Context context, Intent intent) {
			// Both values are held as doubles so the division is not integer division; for
			// example, level 45 and scale 100 give 0.45.
			double level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// A missing scale extra defaults to 1, so a missing level yields -1.
			double scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
			normalizedBatteryLevel = level / scale;
			// The event is dispatched after the cached value is updated, so a listener that calls
			// batteryLevel sees the new value.
			dispatch(BATTERY_LEVEL_CHANGED);
		}
	};

	private ConnectivityManager getConnectivityManager () {
		return (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private TelephonyManager getTelephonyManager () {
		return (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private Boolean initialized = false;

	public MainContext () {

		// Each name matches a public method below.
		this.addFunctions("init", "hasInternetConnection", "deviceID", "deviceUserName",
				"deviceLocale", "userLanguages", "androidPackageName", "androidPackageSignature",
				"appExit", "batteryLevel", "isVibrationSupported", "vibrate"
		);
	}

	public String androidPackageName () {
		return Air.getPackageName();
	}

	public String androidPackageSignature () {
		return Air.getPackageSignature(Air.getPackageName());
	}

	public void appExit () {
		Air.appExit();
	}

	public double batteryLevel () {
		return normalizedBatteryLevel;
	}

	public String deviceID () {
		// Tries the telephony ID, then ANDROID_ID, then the literal "noid", so the result is never
		// null or empty.
		String deviceID = getTelephonyManager().getDeviceId();
		if (deviceID == null || deviceID.length() == 0) {
			deviceID = Settings.Secure.getString(
					getActivity().getApplicationContext().getContentResolver(),
					Settings.Secure.ANDROID_ID
			);
		}
		if (deviceID == null || deviceID.length() == 0) {
			deviceID = "noid";
		}
		return deviceID;
	}

	public String deviceLocale () {
		return Locale.getDefault().toString();
	}


	// Local part of the first Google account's e-mail address, or null if there is none
	public String deviceUserName () {
		String email = null;
		AccountManager manager = AccountManager.get(getActivity());
		Account[] accounts = manager.getAccountsByType("com.google");

		for (Account account : accounts) {
			String name = account.name;
			// A name without "@" yields the whole name; a name of just "@" splits to an empty
			// array, so the loop moves on to the next account.
			String[] emailPart = name.split("@");
			if (emailPart.length > 0) {
				email = emailPart[0];
				break;
			}
		}

		return email;
	}

	@Override
	public void dispose () {
		vibrator = null;
		// The receiver is registered by init, so without init there is nothing to unregister.
		if (initialized) {
			getActivity().unregisterReceiver(batteryInfoReceiver);
		}
		super.dispose();
	}

	public Boolean hasInternetConnection () {
		NetworkInfo activeNetwork = getConnectivityManager().getActiveNetworkInfo();
		// A null active network means no connection.
		return (activeNetwork == null) ? false : activeNetwork.isConnectedOrConnecting();
	}

	public void init () {
		// Repeat calls are no-ops, which prevents registering the receiver twice.
		if (!initialized) {
			Activity activity = getActivity();
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
			// right after registering.
			activity.registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// Vibration support is judged only by whether this lookup returned non-null.
			vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			initialized = true;
		}
	}

	public Boolean isVibrationSupported () {
		return (vibrator != null);
	}

	@SuppressLint("NewApi")
	public String[] userLanguages () {
		// A set drops duplicate locales; the order of the returned array is not defined.
		Set<String> locales = new HashSet<String>();

		locales.add(deviceLocale());

		// Below Honeycomb only the device locale is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			Iterator<InputMethodInfo> iterator = manager.getEnabledInputMethodList().iterator();

			while (iterator.hasNext()) {
				// Passing false leaves out implicitly enabled subtypes.
				Iterator<InputMethodSubtype> subtypesIterator = manager.getEnabledInputMethodSubtypeList(iterator.next(), false).iterator();
				while (subtypesIterator.hasNext()) {
					locales.add(subtypesIterator.next().getLocale());
				}
			}
		}

		return locales.toArray(new String[0]);
	}

	public void vibrate (int duration) {
		if (isVibrationSupported()) {
			// The duration is in milliseconds and is widened to long.
			vibrator.vibrate(duration);
		}
	}
}

/*
 * Runs the AIR AppEntry activity through setup and calls the Unity-facing static helpers on it
 * directly, without AirHost contexts. The referrer test expects the first loaded value to be kept.
 * The other test flips Robolectric shadows to change what the notification helpers answer.
 */
package ru.mivimex.wpcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import com.adobe.air.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

import host.AirHost;
import host.Device;
import ru.mivimex.poker.referrer.ReferrerProvider;
import ru.mivimex.wpcm.device.PokerDeviceInputLocale;
import ru.mivimex.wpcm.device.PokerVibration;
import ru.mivimex.wpcm.unitynotifications.NotificationStatusChecker;

/** The Unity device plug-ins: install referrer, input languages, vibration, notification status. */
@RunWith(RobolectricTestRunner.class)
public class UnityDevicePluginsTest {
	private final Activity game = Robolectric.buildActivity(AppEntry.class).setup().get();

	@Test
	public void theReferrerIsLoadedOnce() {
		Device.installPlayStore(game.getApplication(), "utm_source=unity");
		ReferrerProvider.requestReferrer(game);
		// Polls until getLoaded is true; the supplier returns null to mean not yet.
		AirHost.await(() -> ReferrerProvider.getLoaded() ? Boolean.TRUE : null, "referrer");
		assertEquals("utm_source=unity", ReferrerProvider.getResult());
		// A different referrer is installed and the looper idled, yet the first result must stay,
		// so a second request does not replace it.
		Device.installPlayStore(game.getApplication(), "utm_source=other");
		ReferrerProvider.requestReferrer(game);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("utm_source=unity", ReferrerProvider.getResult());
	}

	@Test
	public void deviceHelpersAnswer() {
		// The default locale's string form, e.g. "en_US", must be among the input languages.
		assertTrue(Arrays.asList(PokerDeviceInputLocale.userLanguages(game)).contains(Locale.getDefault().toString()));
		PokerVibration.vibrate(game, 250);
		assertEquals(250, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		assertTrue(NotificationStatusChecker.areNotificationsEnabledFromContext(game));
		shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		assertFalse(NotificationStatusChecker.areNotificationsEnabledFromContext(game));
		// The rationale stays false until the package manager is told to show it for
		// POST_NOTIFICATIONS.
		assertFalse(NotificationStatusChecker.shouldShowRequestPermissionRationale(game));
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS", true);
		assertTrue(NotificationStatusChecker.shouldShowRequestPermissionRationale(game));
	}
}

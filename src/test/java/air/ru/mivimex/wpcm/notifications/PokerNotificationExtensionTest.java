package air.ru.mivimex.wpcm.notifications;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;

import air.ru.mivimex.wpcm.R;
import com.adobe.air.AppEntry;

import host.Device;

/** The Unity push plug-in: system notifications, night deferral, local alarms and the push service. */
@RunWith(RobolectricTestRunner.class)
public class PokerNotificationExtensionTest {
	private final TimeZone savedZone = TimeZone.getDefault();
	private final Activity game = Robolectric.buildActivity(AppEntry.class).setup().get();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));

	@After
	public void restore() {
		TimeZone.setDefault(savedZone);
		PokerMessagingService.blockNotifications(false);
	}

	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(getMainLooper()).idle();
	}

	private static String text(Notification n, int id) {
		View view = n.contentView.apply(org.robolectric.RuntimeEnvironment.getApplication(), null);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aPushBecomesANotificationWithTheLayoutAndTheMarkersId() throws Exception {
		Device.localHour(13);
		String json = "{\"notification\":{\"push_marker\":\"bank\",\"icon\":\"ico\"}}";
		String extra = "B" + Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
		PokerNotificationExtension.SendSystemNotification(game, " Chips ", "Your bonus ", extra, -1);
		Notification n = shown.getNotification(123124);
		assertEquals(R.layout.custom_notification31, n.contentView.getLayoutId());
		assertEquals("Chips", text(n, R.id.notification_title));
		assertEquals("Your bonus", text(n, R.id.notification_text));

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppEntry.class.getName(), tap.getComponent().getClassName());
		assertEquals("messaging", tap.getData().getScheme());
		assertEquals(extra, tap.getData().getQueryParameter("extra"));
		assertEquals(extra, tap.getStringExtra("push_notifications_extra"));

		PokerNotificationExtension.SendSystemNotification(game, "t", "m", "P{\"notification\":{\"push_marker\":\"new\"}}", -1);
		Thread.sleep(2); // ids of unknown markers come from the clock's milliseconds
		PokerNotificationExtension.SendSystemNotification(game, "t", "m", "Xbad", -1);
		assertEquals(3, shown.size());
	}

	@Test
	public void atNightItWaitsForTheMorningAlarm() throws Exception {
		Device.localHour(2);
		PokerNotificationExtension.SendSystemNotification(game, "Night", "text", "P{}", -1);
		assertEquals(0, shown.size());
		ShadowAlarmManager.ScheduledAlarm morning = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, morning.getType());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(morning.getTriggerAtMs());
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));

		Device.localHour(9);
		fire(morning);
		int id = shadowOf(morning.operation).getSavedIntent().getIntExtra("registerId", -1);
		assertEquals("Night", text(shown.getNotification(id), R.id.notification_title));

		Device.localHour(23);
		Device.newProcess(PokerNotificationExtension.class);
		PokerNotificationExtension.SendSystemNotification(game, "Late", "text", "P{}", -1);
		Device.newProcess(PokerNotificationExtension.class);
		PokerNotificationExtension.SendSystemNotification(game, "Later", "text", "P{}", -1);
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals("Late", shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getStringExtra("title"));
	}

	@Test
	public void aLocalNotificationComesByAlarmAndIsCancelledById() throws Exception {
		Device.localHour(15);
		int id = PokerNotificationExtension.sendLocalNotification(game, "Local", "soon", "P{}");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 1000);
		fire(alarm);
		assertEquals("Local", text(shown.getNotification(id), R.id.notification_title));
		PokerNotificationExtension.cancelNotification(game, id);
		assertNull(shown.getNotification(id));

		int pending = PokerNotificationExtension.sendLocalNotification(game, "Later", "x", "");
		alarms.getNextScheduledAlarm();
		PokerNotificationExtension.cancelNotification(game, pending);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void thePushServiceRoutesHelpshiftAndShowsTheRest() {
		Device.localHour(12);
		PokerMessagingService service = Robolectric.buildService(PokerMessagingService.class).create().get();
		service.onMessageReceived(new RemoteMessage.Builder("app").addData("origin", "helpshift").addData("alert", "Agent replied").build());
		assertEquals(1, shown.size());
		assertEquals("helpshift", shown.getAllNotifications().get(0).getChannelId());

		service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Hi").addData("text", "Play").build());
		assertEquals(2, shown.size());

		PokerMessagingService.blockNotifications(true);
		service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Hi").addData("text", "Again").build());
		PokerMessagingService.blockNotifications(false);
		service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "no text").build());
		service.onMessageReceived(new RemoteMessage.Builder("app").build());
		assertEquals(2, shown.size());
	}
}

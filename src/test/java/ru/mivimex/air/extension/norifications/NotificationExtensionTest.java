/*
 * Checks the Notification context. createNotification schedules an RTC alarm; when the alarm
 * fires, its PendingIntent shows a notification with the custom layout, or at night schedules a
 * later alarm instead. Other tests cover cancelling, the launch extras kept on the activity's
 * intent, and the static getIcon parser. The default time zone is saved when the instance is built
 * and restored after each test, so a zone set during one test does not leak into the next.
 */
package ru.mivimex.air.extension.norifications;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import air.ru.mivimex.wpcm.R;
import host.AirHost;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class NotificationExtensionTest {
	private final TimeZone savedZone = TimeZone.getDefault();
	private final AirHost air = new AirHost();
	private final AirHost.Ctx ctx = air.open("Notification");
	private final Application app = air.activity.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/**
	 * Removes the earliest alarm from the shadow's list, keeps the intent saved in its
	 * PendingIntent, sends it, and idles the main looper so the receiver's work is done before the
	 * asserts. Because the alarm is removed, the next call sees the following alarm, such as the
	 * deferred one in the night test.
	 */
	private Intent fireNextAlarm() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		alarm.operation.send();
		shadowOf(getMainLooper()).idle();
		return intent;
	}

	@Test
	public void anAlarmShowsTheNotificationWithTheCustomLayoutAndATapStartsTheApp() throws Exception {
		Device.localHour(14);
		String extra = "B" + Base64.encodeToString("{\"d\":{\"notification\":{\"icon\":\"ico\"}}}".getBytes("UTF-8"), Base64.NO_WRAP);
		// The padded title " Bonus " is expected back trimmed as "Bonus"; the delay and all other
		// values are passed as strings.
		Object id = ctx.call("createNotification", Map.of("delay", "5000", "title", " Bonus ", "msg", "Come back", "extra", extra));
		assertEquals(AlarmManager.RTC, alarms.peekNextScheduledAlarm().getType());
		Intent alarm = fireNextAlarm();
		// The alarm's intent must carry, as registerId, the same id that createNotification
		// returned.
		assertEquals(id, alarm.getIntExtra("registerId", -1));

		Notification shown = shadowOf(notifications).getNotification((Integer) id);
		assertEquals(R.layout.custom_notification78, shown.contentView.getLayoutId());
		FrameLayout view = (FrameLayout) shown.contentView.apply(app, null);
		assertEquals("Bonus", ((TextView) view.findViewById(R.id.title)).getText().toString());
		assertEquals("Come back", ((TextView) view.findViewById(R.id.text)).getText().toString());
		assertEquals(R.drawable.ic_stat_notify_msg, shown.getSmallIcon().getResId());

		// Tapping the notification must start the AIR activity and hand it the extra string
		// unchanged under PUSH_EXTRAS.
		shown.contentIntent.send();
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(air.activity.getClass().getName(), started.getComponent().getClassName());
		assertEquals(extra, started.getStringExtra(NotificationExtension.PUSH_EXTRAS));

		ctx.call("cancelNotification", id);
		assertNull(shadowOf(notifications).getNotification((Integer) id));
	}

	@Test
	public void atNightTheNotificationWaitsUntilNine() throws Exception {
		Device.localHour(23);
		ctx.call("createNotification", Map.of("delay", "0", "title", "t", "msg", "m", "extra", ""));
		fireNextAlarm();
		// At 23:00 the fired alarm shows nothing; instead a new alarm is scheduled, and only its
		// hour and minute, 09:00, are checked.
		assertEquals(0, shadowOf(notifications).size());
		ShadowAlarmManager.ScheduledAlarm deferred = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(deferred.getTriggerAtMs());
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
	}

	@Test
	public void cancelStopsThePendingAlarm() throws Exception {
		Device.localHour(14);
		Object id = ctx.call("createNotification", Map.of("delay", "5000", "title", "t", "msg", "m", "extra", ""));
		ctx.call("cancelNotification", id);
		assertNull(alarms.peekNextScheduledAlarm());

		// Across the newProcess calls the second notification must not replace the first: both
		// alarms stay and fire in trigger order, 5000 ms before 6000 ms.
		Device.newProcess(NotificationExtension.class);
		ctx.call("createNotification", Map.of("delay", "5000", "title", "first", "msg", "m", "extra", ""));
		Device.newProcess(NotificationExtension.class);
		ctx.call("createNotification", Map.of("delay", "6000", "title", "second", "msg", "m", "extra", ""));
		assertEquals("first", fireNextAlarm().getStringExtra("title"));
		assertEquals("second", fireNextAlarm().getStringExtra("title"));
	}

	@Test
	public void launchExtrasAreReadAndCleared() {
		air.activity.getIntent().putExtra(NotificationExtension.PUSH_EXTRAS, "Pdata");
		assertEquals("Pdata", ctx.call("getExtraLaunchData"));
		ctx.call("clearExtraLaunchData");
		assertNull(ctx.call("getExtraLaunchData"));
	}

	@Test
	public void theIconIsReadFromTheDecodedReferer() {
		String json = "{\"d\":{\"notification\":{\"icon\":\"star\"}}}";
		// The first letter says how the rest is encoded: "P" is plain JSON and "I" is Base64. An
		// unknown letter, a missing icon or null all give an empty string.
		assertEquals("star", NotificationExtension.getIcon("P" + json));
		assertEquals("star", NotificationExtension.getIcon("I" + Base64.encodeToString(json.getBytes(), Base64.DEFAULT)));
		assertEquals("", NotificationExtension.getIcon("X" + json));
		assertEquals("", NotificationExtension.getIcon("P{\"d\":{}}"));
		assertEquals("", NotificationExtension.getIcon(null));
	}
}

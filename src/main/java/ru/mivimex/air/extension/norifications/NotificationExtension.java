/*
 * Schedules, shows and cancels app notifications for the extension host, and exposes notification
 * launch data. The constructor registers four script-callable names. sendLocalNotification sets an
 * AlarmManager alarm that broadcasts the message fields, with a persisted increasing id, to
 * NotificationReceiver. sendNotification builds and posts a visible notification, unless
 * tryToDelay first turns it into such an alarm for the next 9:00. Tapping a posted notification
 * broadcasts to NotificationAppStarter with the extras under PUSH_EXTRAS, and getExtraLaunchData
 * reads that key from the activity's intent. Alarm PendingIntents are remembered only in a static
 * in-memory map, which is what cancelNotification consults.
 */
package ru.mivimex.air.extension.norifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONObject;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.ExtensionContext;
import ru.mivimex.air.util.Resources;

public class NotificationExtension extends ExtensionContext {
    public static String TAG = "NotificationExtension";

	public static final String PUSH_EXTRAS = "push_notifications_extra";
	/**
	 * Maps each id returned by sendLocalNotification to its alarm's PendingIntent so
	 * cancelNotification can cancel the alarm; it lives only in this process, so it is empty after
	 * a restart.
	 */
	static HashMap<Integer,PendingIntent> registeredIntents=new HashMap<Integer,PendingIntent>();
	/**
	 * Last issued alarm id; each call reloads it from SharedPreferences, so this field only
	 * matters as the default when nothing is stored yet.
	 */
	static int registerId=0;

	public NotificationExtension() {
		addFunctions(
			"getExtraLaunchData",
			"clearExtraLaunchData",
			"createNotification",
			"cancelNotification");
	}
	public final static int NOTIFICATION_ID = 1;


	/**
	 * The first character selects the format: 'I' or 'B' means the rest is Base64 of UTF-8 text,
	 * 'P' or 'A' means the rest is used as is; e.g. "Pabc" gives "abc". Any other prefix, or a
	 * failed decode, gives "".
	 */
	private static String decodeReferer(String referer) {
		String ret = "";

		if(TextUtils.isEmpty(referer))
			return ret;

		if (referer.charAt(0) == 'I' || referer.charAt(0) == 'B') {
			String res = referer.substring(1);
			try {
				ret = new String(Base64.decode(res, Base64.DEFAULT), "UTF-8");
			} catch (Exception e) {
				Air.logE(TAG, "Base64 decode error");
				Air.logE(TAG, e.getMessage());
			}
		} else if (referer.charAt(0) == 'P' || referer.charAt(0) == 'A') {
			ret = referer.substring(1);
		} else {
			Air.logE(TAG, "usupported referer format:" + referer);
		}
		return ret;
	}

	/**
	 * Reads d.notification.icon from the decoded JSON; e.g.
	 * P{"d":{"notification":{"icon":"star"}}} gives "star". Empty input, bad JSON or any missing
	 * key gives "".
	 */
	public static String getIcon(String refererJson)
	{
		if(TextUtils.isEmpty(refererJson))
			return "";

		String decodedReferer = decodeReferer(refererJson);
		String icon = "";

		try {
			JSONObject jsonObj = new JSONObject(decodedReferer);
			JSONObject payload = jsonObj.getJSONObject("d");
			JSONObject notification = payload.getJSONObject("notification");

			icon = notification.getString("icon");
		} catch (Exception e) {
			Log.e(TAG, "getIcon: can't get notification icon");
		}

		return icon;
	}
	/**
	 * Fires after delay milliseconds of wall-clock time, using RTC, which does not wake the
	 * device; delay must not be null because it is unboxed. Returns the id that cancelNotification
	 * accepts.
	 */
	public static int sendLocalNotification(Context context, String target, String title, String msg,String extras, Long delay) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The last id is kept on the device, so after a process restart a new alarm does not reuse
		// the id, and so the PendingIntent, of one that is still pending.
		SharedPreferences ids = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// Stored 7 becomes 8, which is saved and used as the request code; a fresh code per alarm
		// keeps getBroadcast from matching and reusing an earlier PendingIntent, since extras are
		// not part of intent matching.
		registerId = ids.getInt("registerId", registerId) + 1;
		ids.edit().putInt("registerId", registerId).apply();
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("target", target);
		intent.putExtra("title", title);
		intent.putExtra("msg", msg);
		intent.putExtra("extra", extras);
		intent.putExtra("registerId", registerId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(	context, registerId, intent, 0);
		am.set(AlarmManager.RTC, System.currentTimeMillis() + delay , pendingIntent);
		registeredIntents.put(registerId,pendingIntent);
		return registerId;
	}
	
	/**
	 * title and msg are trimmed, so neither may be null; a negative uniqueid makes the
	 * notification id come from the current time.
	 */
	public static void sendNotification(Context context,
										String target,
										String title,
										String msg,
										String extras,
										int uniqueid) {


		msg = msg.trim();
		title = title.trim();
		Log.d(TAG, "sendNotification");

		// A deferred message is not shown now; the scheduled alarm carries its fields instead.
		if(tryToDelay(context, target, title, msg, extras))
			return;

		String packageName = context.getPackageName();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");

		// Layouts, views and drawables are looked up by name at runtime, so these resource names
		// must exist in the app package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			builder.setLights(Color.BLUE, 500, 1000);

			int rightIconId=0;
			String icon = getIcon(extras);

			if(!TextUtils.isEmpty(icon))	{
				rightIconId = Resources.getResourseIdByName(packageName, "drawable", icon);
			}

			RemoteViews large;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				large = new RemoteViews(packageName, Resources.getResourseIdByName(packageName, "layout", "custom_notification78"));
			} else {
				large = new RemoteViews(packageName, Resources.getResourseIdByName(packageName, "layout", "custom_notification"));
			}

			int iconId = Resources.getResourseIdByName(packageName, "drawable", "back_image");
            large.setImageViewResource(Resources.getResourseIdByName(packageName, "id", "back_image"), iconId);

			iconId = Resources.getResourseIdByName(packageName, "drawable", "ico");
			large.setImageViewResource(Resources.getResourseIdByName(packageName, "id", "image"),
					iconId);

			// The right image is set only when the extras name an icon that resolves to a nonzero
			// drawable id.
			if(rightIconId!=0)
				large.setImageViewResource(Resources.getResourseIdByName(packageName, "id", "right_image"), rightIconId);

			large.setTextViewText(Resources.getResourseIdByName(packageName, "id", "title"), title);
			large.setTextViewText(Resources.getResourseIdByName(packageName, "id", "text"), msg);
			builder.setContent(large);
		} else {
			Log.d(TAG, "sendNotification: old android, no custom view");
			PackageManager pm = context.getPackageManager();

			Drawable draw;
			try {
				draw = pm.getApplicationIcon(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, e.toString());
				return;
			}

			Bitmap bitmap = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			draw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			draw.draw(canvas);

			builder.setContentTitle(title)
					.setContentText(msg)
					.setLargeIcon(bitmap);
		}

		Intent i = new Intent(context, NotificationAppStarter.class);
		i.putExtra(PUSH_EXTRAS, extras);
		i.putExtra("class", target);


		// The modulo keeps the millisecond time within int range, and the code changes with each
		// call, so each notification gets its own PendingIntent with its own extras.
		long timeStamp = new Date().getTime() % Integer.MAX_VALUE;
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int)timeStamp, i, 0);
		Log.d(TAG, "sendNotification: contentIntent = " + contentIntent.toString());

		int smallIconId = Resources.getResourseIdByName(context.getPackageName(), "drawable", "ic_stat_notify_msg");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


		if(nm==null) {
			Log.e(TAG, "sendNotification: can't get notification service, skip sending");
			return;
		}

		// From Android O on, a notification needs a channel; this id must match the "default"
		// passed to the builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "default";
			String channelDescription = "Channel human readable title";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, channelDescription, importance);
			nm.createNotificationChannel(channel);
		}

		builder.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent)
				.setSmallIcon(smallIconId);

		Notification notification = builder.build();

		nm.notify(uniqueid < 0 ? (int)System.currentTimeMillis() : uniqueid, notification);
	}

	/**
	 * Targets 9:00:00 today, or tomorrow once the hour is past 9, and defers only when that is
	 * less than eleven hours ahead. At 23:00 the target is tomorrow 9:00, 10 hours away, so the
	 * message is deferred; at 21:30 it is 11.5 hours away, so it is shown now.
	 */
	private static boolean tryToDelay(Context context, String target, String title, String msg, String extras) {
		GregorianCalendar now = new GregorianCalendar();
		GregorianCalendar needed  = new GregorianCalendar();


		// next 9:00 local time
		needed.set(Calendar.HOUR_OF_DAY, 9);
		needed.set(Calendar.MINUTE, 0);
		needed.set(Calendar.SECOND, 0);

		// The strict comparison keeps the target at today during the 9 o'clock hour; e.g. at 9:30
		// the delay is negative, so the message is shown at once.
		if(now.get(Calendar.HOUR_OF_DAY) > 9)
			needed.add(Calendar.DAY_OF_MONTH, 1);


		long delay = needed.getTimeInMillis() - now.getTimeInMillis();

		long elevenHours = 3600000L * 11;
		if(delay > 0 && delay < elevenHours)
		{
			sendLocalNotification(context, target, title, msg, extras, delay);
			return true;
		}
		return false;
	}

	@Override
    public void dispose() {
		super.dispose();
    }
	
	/**
	 * "delay" is parsed as milliseconds, and a missing or non-numeric value throws
	 * NumberFormatException; the activity's class name becomes the target.
	 */
	public int createNotification(HashMap<String, String> params) {
		Air.logD(TAG, "Notification createNotification");
		Activity mainActivity = getActivity();
		Context appContext = mainActivity.getApplicationContext();
		Long delay = Long.parseLong(params.get("delay"));

		return NotificationExtension.sendLocalNotification(
				appContext,
				mainActivity.getClass().getName(),
				params.get("title"),
				params.get("msg"),
				params.get("extra"),
				delay
		);
	}

	/**
	 * Cancels the alarm only if the id is in this process's map, then removes any posted
	 * notification with the same id.
	 */
	public  void cancelNotification(final int id){
		Air.logD(TAG, "cancelNotification " + id);
		Activity mainActivity = getActivity();
		AlarmManager am = (AlarmManager) mainActivity
						.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pe =null;
		if(registeredIntents.containsKey(id)) {
			pe = registeredIntents.get(id);
			Air.logD(TAG, "cancelNotification intent found" + pe);
		}
		if (pe!=null)
		am.cancel(pe);

		Context appContext = getActivity().getApplicationContext();

		NotificationManager  nm = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);


		if(nm==null) {
			Log.e(TAG, "cancelNotification: can't get notification service, skip sending");
			return;
		}
		nm.cancel(id);
	}
	

	/**
	 * Returns "" when there is no activity or intent, and null when the intent lacks the extra.
	 */
	public String getExtraLaunchData() {
		String ret = "";
		Activity mainActivity = getActivity();
		if (mainActivity != null) {
			Intent intent = mainActivity.getIntent();
			if (intent != null) {
				ret = intent.getStringExtra(PUSH_EXTRAS);
			}
		}
		Air.logD(TAG, "Notification getExtraLaunchData:"+ret);
		return ret;
	}
	
	/**
	 * Overwriting the extra with null makes later getExtraLaunchData calls return null; this needs
	 * a live activity with an intent.
	 */
	public void clearExtraLaunchData() {
		getActivity().getIntent().putExtra(PUSH_EXTRAS , (String)null);
	}
}

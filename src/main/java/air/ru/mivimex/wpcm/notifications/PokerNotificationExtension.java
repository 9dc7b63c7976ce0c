/*
 * Builds and shows the app's custom-layout system notifications, and postpones those that arrive
 * at night. It does this by scheduling AlarmManager broadcasts to PokerNotificationReceiver, which
 * later feeds them back into SendSystemNotification. Push data passes through delayTillMorning,
 * which either hands it to sendLocalNotification or lets it be shown now; decodeExtra and
 * parseExtra then turn the extra string into JSON for the icon and the notification id. Alarms are
 * tracked in an in-memory map keyed by a counter persisted in SharedPreferences, and
 * cancelNotification uses that key both to cancel a pending alarm and to remove a shown
 * notification.
 */
package air.ru.mivimex.wpcm.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import air.ru.mivimex.wpcm.R;

public class PokerNotificationExtension {
    /**
     * Also names the SharedPreferences file that holds the last register id.
     */
    public static final String TAG = "[NATIVE][NOTIFICATIONS]";
    private static final String PUSH_EXTRAS = "push_notifications_extra";
    /**
     * Maps each register id to its alarm PendingIntent so cancelNotification can cancel the alarm.
     * It is kept only in memory, so it is empty after a process restart, and entries leave it only
     * through cancelNotification.
     */
    private static final HashMap<Integer, PendingIntent> registeredPendingIntents = new HashMap<Integer, PendingIntent>();
    /**
     * Incremented before use, so the first id is 1, and stored, so ids go on across processes. It
     * serves as the request code, the alarm key and later the notification id.
     */
    private static int registerId = 0;

    private static NotificationManager getNotificationManager(Context context){
        if(context!=null){
            context = context.getApplicationContext();

            if(context!=null)
                return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return null;
    }

    public static void SendSystemNotification(Context mContext, String title, String msg, String extra, int realID)
    {
        //Trim leading and trailing whitespaces in the string for clean receive
        msg = msg.trim();
        String extra_orig = extra;
        extra = decodeExtra(extra);
        title = title.trim();
        Log.d(TAG, String.format("SendSystemNotification: title %s text %s extra %s id %d",title,msg,extra, realID));

        // The still-encoded extra is passed on, so a deferred notification decodes it again when
        // the alarm brings it back here.
        if(delayTillMorning(mContext, title, msg, extra_orig))
            return;

        String packageName = mContext.getPackageName();
        NotificationCompat.Builder extendedBuilder = new NotificationCompat.Builder(mContext, "default");
        extendedBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        extendedBuilder.setLights(Color.BLUE, 500, 1000);

        JSONObject extJSON = parseExtra(extra);
        String icon = getIcon(extJSON);
        int iconDrawable = 0;
        if(!TextUtils.isEmpty(icon))
            iconDrawable = mContext.getResources().getIdentifier(icon,"drawable",packageName);

        RemoteViews mView;
        // Picks one of three layouts by API level: 31 and up, 24 to 30, or older.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            mView=new RemoteViews(packageName,R.layout.custom_notification31);
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            mView=new RemoteViews(packageName,R.layout.custom_notification78);
        else
            mView=new RemoteViews(packageName,R.layout.custom_notification);

        mView.setImageViewResource(R.id.back_image, R.drawable.back_image);
        
        mView.setImageViewResource(R.id.image,R.drawable.ico);
        if(iconDrawable != 0)
            mView.setImageViewResource(R.id.right_image,iconDrawable);
        mView.setTextViewText(R.id.notification_title, title);

        mView.setTextViewText(R.id.notification_text, msg);

        extendedBuilder.setContent(mView);

        // The request code changes with the clock, so each notification gets its own PendingIntent
        // instead of matching an earlier one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mContext, (int) (new Date().getTime() % Integer.MAX_VALUE),
                createActivityIntent(mContext,title, msg, extra_orig),
                PendingIntent.FLAG_IMMUTABLE);


        int resIcon = R.drawable.ic_stat_notify_msg;

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null)
        {
            Log.e(TAG, "No notification manager");
            return;
        }
        // The builder targets channel "default", which must exist on Android 8 and later. Creating
        // it again for an existing id does not reset the user's settings for it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default", "Poker channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        extendedBuilder.setAutoCancel(true).
                setWhen(System.currentTimeMillis()).
                setContentIntent(resultPendingIntent).
                setSmallIcon(resIcon);

        // Negative ids come from pushes and are replaced by a push_marker id, e.g. "bank" gives
        // 123124. Alarms pass their positive register id through unchanged.
        if(realID < 0)
            realID = getNotificationType(extJSON);
        Log.d(TAG, String.format("Sending notification id: %s", realID));
        notificationManager.notify(realID, extendedBuilder.build());
    }

    /**
     * Builds the app's own launch intent carrying a messaging URI with title, text and extra as
     * query parameters, plus the extra under PUSH_EXTRAS. The extra is the encoded form, as
     * SendSystemNotification passes it.
     */
    public static Intent createActivityIntent(Context mContext, String title, String msg, String extra) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("messaging");
        builder.authority("messaging-host.example");
        builder.appendQueryParameter("title", title);
        builder.appendQueryParameter("text", msg);
        builder.appendQueryParameter("extra", extra);
        Intent intent = mContext.getPackageManager().
                getLaunchIntentForPackage(mContext.getPackageName());
        intent.setData(builder.build());
        intent.putExtra(PUSH_EXTRAS, extra);
        return intent;
    }

    /**
     * Returns null for an empty string or invalid JSON; getIcon and getNotificationType both
     * accept null.
     */
    private static JSONObject parseExtra(String data) {
        if(TextUtils.isEmpty(data))
            return null;

        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse extra from json: " + e.getMessage());
        }
        return json;
    }

    /**
     * Reads notification.icon and returns an empty string when the data, the object or the key is
     * missing.
     */
    public static String getIcon(JSONObject data) {
        if(data == null)
            return "";
        String icon = "";
        try {
            icon = data.getJSONObject("notification").getString("icon");
        } catch (Exception e) {
            Log.e(TAG, "Failed to get icon from json: " + e.getMessage());
        }
        return icon;
    }

    /**
     * Falls back to the current time cast to int when there is no data or no push_marker, or the
     * marker is unknown, so such notifications usually get different ids.
     */
    private static int getNotificationType(JSONObject data) {
        //Each notification should have it's own id
        //otherwise, previous one will be replaced and lost
        int id = (int) System.currentTimeMillis();
        if(data == null)
            return id;

        try {
            String pushMarker = data.getJSONObject("notification").getString("push_marker");
            id = getNotificationType(pushMarker);
        } catch (Exception e) {
            Log.e(TAG,"Error in get notification type from JSON: " + e.getMessage());
        }
        return id;
    }

    /**
     * Known markers map to fixed ids, so a newer push with the same marker replaces the one still
     * shown.
     */
    private static int getNotificationType(String pushMarker) {
        switch (pushMarker) {
            case "tournament.weekly.personal":
                return 123128;
            case "auto.dailybonus_retention":
                return 123129;
            case "bank":
                return 123124;
            case "megashootout":
                return 123131;
            case "royal_holdem":
                return 123130;
            case "joker_event":
                return 123132;
            case "weekpro_omaha":
                return 123133;
            case "weekpro_holdem":
                return 123134;
            case "nrounds_push":
                return 123135;
            case "auto.100K_retention":
                return 123136;
            case "action_big_sale":
                return 123137;
        }
        return (int) System.currentTimeMillis();
    }

    public static void cancelNotification(Activity app, int id){
        cancelNotification(app.getApplicationContext(), id);
    }

    /**
     * Cancels the pending alarm for the id, if this process registered it, and removes any shown
     * notification with that id.
     */
    public static void cancelNotification(Context context, int id){
        Log.d(TAG, String.format("cancelNotification: id %s", id));
        if(registeredPendingIntents.containsKey(id)){
            PendingIntent pIntent = registeredPendingIntents.get(id);
            registeredPendingIntents.remove(id);
            ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(pIntent);
        }
        NotificationManager notMngr = getNotificationManager(context);
        if(notMngr != null)
            notMngr.cancel(id);
    }

    /**
     * Schedules a notification one second ahead and returns its register id. cancelNotification
     * accepts that id to drop the alarm before it fires, or the notification after.
     */
    public static int sendLocalNotification(Activity app, String title, String text, String extra){
        return sendLocalNotification(app.getApplicationContext(), title, text, extra, 1000L);
    }

    private static int sendLocalNotification(Context context, String title, String text, String extra, Long timeDelay){
        Log.d(TAG, String.format("sendLocalNotification: title %s  message %s delay %dms extra %s", title, text, timeDelay, extra));

        // The last id is kept on the device, so after a process restart a new alarm does not reuse
        // the id, and so the PendingIntent, of one that is still pending.
        SharedPreferences ids = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // The stored value wins over the static field; e.g. a stored 4 gives 5, which is saved at
        // once and used as request code, alarm key and intent extra.
        registerId = ids.getInt("registerId", registerId) + 1;
        ids.edit().putInt("registerId", registerId).apply();

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PokerNotificationReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("msg", text);
        intent.putExtra("extra", extra);
        intent.putExtra("registerId", registerId);

        // A distinct request code per id keeps alarms from replacing one another.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, registerId, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeDelay, pIntent);
        registeredPendingIntents.put(registerId, pIntent);

        return registerId;
    }

        /**
         * Defers the notification to 9:00 when that time is ahead but less than 11 hours away. At
         * 23:00 the target is 9:00 tomorrow, 10 hours ahead, so it is deferred; at 3:00 the target
         * is 9:00 today, 6 hours ahead, so it is deferred too. At 21:00 the 12-hour gap, and at
         * 9:30 the already-past target, let it show now.
         */
        private static boolean delayTillMorning(Context context, String title, String text, String extra) {
        GregorianCalendar dateNow = new GregorianCalendar();
        GregorianCalendar dateTill = new GregorianCalendar();
        dateTill.set(Calendar.HOUR_OF_DAY, 9);
        dateTill.set(Calendar.MINUTE, 0);
        dateTill.set(Calendar.SECOND, 0);

        // Hours 0 to 9 keep today's 9:00, which during hour 9 is already past and gives no
        // positive delay.
        if(dateNow.get(Calendar.HOUR_OF_DAY) > 9)
            dateTill.add(Calendar.DATE, 1);

        long delay = dateTill.getTimeInMillis() - dateNow.getTimeInMillis();
        if(delay > 0 && delay < TimeUnit.MILLISECONDS.convert(11, TimeUnit.HOURS)) {
            PokerNotificationExtension.sendLocalNotification(context, title, text, extra, delay);
            return true;
        }
        return false;
    }

    private static String decodeExtra(String extra) {
        if(TextUtils.isEmpty(extra))
            return "";
        String extra_res = "";
        if(extra.charAt(0) == 'I' || extra.charAt(0) == 'B') {
            String base64 = extra.substring(1);
            try {
                extra_res = new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
            } catch (Exception e) {
                Log.e(TAG, "Base 64 extra decode error: " + e);
            }
        } else if(extra.charAt(0) == 'P' || extra.charAt(0) == 'A') {
            extra_res = extra.substring(1);
        } else {
            Log.e(TAG, "Unsupported extra format: " + extra);
        }
        return extra_res;
    }
}

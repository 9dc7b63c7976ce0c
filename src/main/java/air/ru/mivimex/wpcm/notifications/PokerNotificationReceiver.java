/*
 * Receives the alarm broadcasts scheduled by sendLocalNotification and shows the stored
 * notification under its register id. It first cancels any alarm and shown notification with that
 * id, which also removes the map entry.
 */
package air.ru.mivimex.wpcm.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PokerNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(PokerNotificationExtension.TAG, "PokerNotificationReceiver.onReceive");
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("msg");
        String extra = intent.getStringExtra("extra");
        // A missing id gives -1, which SendSystemNotification replaces with a push_marker id.
        int realId = intent.getIntExtra("registerId",-1);
        PokerNotificationExtension.cancelNotification(context, realId);
        PokerNotificationExtension.SendSystemNotification(context, title, text, extra, realId);
    }
}

/*
 * Receives Firebase Cloud Messaging pushes and sends each data message down one of two routes.
 * When its origin field is "helpshift" it goes to the Helpshift SDK; otherwise its title, text and
 * extra_params fields go to PokerNotificationExtension.SendSystemNotification. A static flag, set
 * through blockNotifications, turns off the second route for the whole process. Every message is
 * logged, and the base listener is called before any routing.
 */
package air.ru.mivimex.wpcm.notifications;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.ListenerService;
import com.helpshift.Helpshift;
import com.helpshift.UnsupportedOSVersionException;

import java.util.HashMap;
import java.util.Map;

public class PokerMessagingService extends ListenerService {

    //When set, incoming push notifications are not shown
    private static boolean _blockNotifications = false;

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        super.onMessageReceived(msg);

        LogMessage(msg);

        Map<String,String> data = msg.getData();
        // A message with an empty data map is logged and otherwise ignored.
        if(data.size() > 0)
        {
          Object origin = data.get("origin");
          if(origin != null && origin.toString().equals("helpshift")) {

              Map<String,Object> config = new HashMap<String,Object>();
              config.put("enableInAppNotification",true);
              try {
                  // Helpshift is installed on each Helpshift push, before handlePush, with in-app
                  // notifications enabled. An unsupported OS version is only logged, and
                  // handlePush still runs.
                  Helpshift.install(this.getApplication(),
                          "YOUR_HELPSHIFT_APP_ID",
                          "support-domain.example", config);
              }
              catch (UnsupportedOSVersionException e) {
                  Log.e(PokerNotificationExtension.TAG, "Helpshift install error: " + e.toString());
              }
              Helpshift.handlePush(data);

          } else {
              Context mContext = getApplicationContext();

              Object titleObj = data.get("title");
              String title = (titleObj != null) ? titleObj.toString() : null;

              Object textObj = data.get("text");
              String text = (textObj != null) ? textObj.toString() : null;

              Object extraObj =  data.get("extra_params");
              // extra_params is optional and becomes an empty string here, which decodeExtra later
              // turns into an empty extra.
              String extra =(extraObj != null) ? extraObj.toString() : "";

              // A blocked message, or one missing title or text, is only logged. Passing -1 as the
              // id makes SendSystemNotification derive the id from the push_marker in the extra.
              if (title != null && text != null && !_blockNotifications) {
                  PokerNotificationExtension.SendSystemNotification(mContext, title, text, extra, -1);
              } else {
                  Log.e(PokerNotificationExtension.TAG, "No title and text parameters provided");
              }
          }
        }
    }

    public static void blockNotifications(boolean value) {
        _blockNotifications = value;
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        Log.d(PokerNotificationExtension.TAG, "Error onSend message: " + msgId);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    private static void LogMessage(RemoteMessage msg)
    {
        RemoteMessage.Notification notification = msg.getNotification();
        String notificationBody = notification != null? notification.getBody(): "";

        Map<String,String> data =  msg.getData();
        String dataLog = data.size() > 0? data.toString(): "";

        Log.d(PokerNotificationExtension.TAG, String.format("Message received: type %s body %s data %s",
                msg.getMessageType(),
                notificationBody,
                dataLog));
    }
}

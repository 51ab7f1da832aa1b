// Stands in for the Zendesk messaging SDK's push handling (see zendesk/android/Zendesk.java).
// A conversation push is one whose data holds "zendesk_conversation_id"; it should be displayed when
// Zendesk is initialized, not otherwise. displayNotification posts a conversation push (title
// "title", text "message") on the "zendesk_messaging" channel and counts it unread; it posts nothing
// for other data. The FCM token is kept for the SDK.
package zendesk.messaging.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import java.util.Map;
import zendesk.android.Zendesk;

public final class PushNotifications {
   static final String CONVERSATION_KEY = "zendesk_conversation_id";
   static final String CHANNEL_ID = "zendesk_messaging";
   private static volatile String pushToken;

   private PushNotifications() {}

   public static PushResponsibility shouldBeDisplayed(Map<String, String> data) {
      if (!data.containsKey(CONVERSATION_KEY)) {
         return PushResponsibility.NOT_FROM_MESSAGING;
      }
      return Zendesk.instance.isInitialized()
            ? PushResponsibility.MESSAGING_SHOULD_DISPLAY
            : PushResponsibility.MESSAGING_SHOULD_NOT_DISPLAY;
   }

   public static void displayNotification(Context context, Map<String, String> data) {
      String conversation = data.get(CONVERSATION_KEY);
      if (conversation == null) {
         return;
      }
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      Notification.Builder builder;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         manager.createNotificationChannel(new NotificationChannel(
               CHANNEL_ID, "Messaging", NotificationManager.IMPORTANCE_HIGH));
         builder = new Notification.Builder(context, CHANNEL_ID);
      } else {
         builder = new Notification.Builder(context);
      }
      builder.setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(data.get("title"))
            .setContentText(data.get("message"))
            .setAutoCancel(true);
      manager.notify(conversation.hashCode(), builder.build());
      Zendesk.instance.messageReceived();
   }

   public static void updatePushNotificationToken(String token) {
      pushToken = token;
   }
}

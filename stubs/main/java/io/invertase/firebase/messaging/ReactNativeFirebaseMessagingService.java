// Stands in for React Native Firebase's messaging service (published only as React Native library
// source, not on Maven): the FCM service the app's service extends. A message it is given goes on
// to the JS side as the app-private broadcast ACTION_MESSAGE_RECEIVED carrying the message's data.
package io.invertase.firebase.messaging;

import android.content.Intent;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Map;

public class ReactNativeFirebaseMessagingService extends FirebaseMessagingService {
   public static final String ACTION_MESSAGE_RECEIVED =
         "io.invertase.firebase.messaging.MESSAGE_RECEIVED";

   @Override
   public void onMessageReceived(RemoteMessage remoteMessage) {
      Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).setPackage(getPackageName());
      for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
         intent.putExtra(entry.getKey(), entry.getValue());
      }
      sendBroadcast(intent);
   }
}

// Stands in for the Zendesk messaging SDK's default messaging UI (see zendesk/android/Zendesk.java):
// showMessaging starts the SDK's conversation screen with the given flags and marks the
// conversation read.
package zendesk.messaging.android;

import android.content.ComponentName;
import android.content.Intent;
import zendesk.android.messaging.Messaging;
import zendesk.android.messaging.MessagingFactory;

public final class DefaultMessagingFactory implements MessagingFactory {
   public static final String CONVERSATION_ACTIVITY =
         "zendesk.messaging.android.internal.conversationscreen.ConversationActivity";

   @Override
   public Messaging create(zendesk.android.Zendesk zendesk) {
      return (context, intentFlags) -> {
         Intent intent = new Intent()
               .setComponent(new ComponentName(context.getPackageName(), CONVERSATION_ACTIVITY))
               .addFlags(intentFlags);
         context.startActivity(intent);
         zendesk.conversationShown();
      };
   }
}

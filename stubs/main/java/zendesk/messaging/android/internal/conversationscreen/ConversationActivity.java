// Stands in for the Zendesk messaging SDK's conversation screen (see zendesk/android/Zendesk.java):
// the plain activity that DefaultMessagingFactory's showMessaging starts; the conversation itself
// is the SDK's service and is not rebuilt.
package zendesk.messaging.android.internal.conversationscreen;

import android.app.Activity;

public class ConversationActivity extends Activity {
}

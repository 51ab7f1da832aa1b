// Stands in for the Zendesk messaging SDK's messaging screen entry (see zendesk/android/Zendesk.java).
package zendesk.android.messaging;

import android.content.Context;

public interface Messaging {
   void showMessaging(Context context, int intentFlags);
}

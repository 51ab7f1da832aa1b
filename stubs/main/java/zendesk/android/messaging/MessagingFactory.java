// Stands in for the Zendesk messaging SDK's messaging factory type (see zendesk/android/Zendesk.java).
package zendesk.android.messaging;

import zendesk.android.Zendesk;

public interface MessagingFactory {
   Messaging create(Zendesk zendesk);
}

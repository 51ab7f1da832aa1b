// Stands in for the Zendesk messaging SDK's events (see zendesk/android/Zendesk.java): only the
// unread-count change the app listens for.
package zendesk.android.events;

public abstract class ZendeskEvent {
   private ZendeskEvent() {}

   public static final class UnreadMessageCountChanged extends ZendeskEvent {
      private final int currentUnreadCount;

      public UnreadMessageCountChanged(int currentUnreadCount) {
         this.currentUnreadCount = currentUnreadCount;
      }

      public int getCurrentUnreadCount() {
         return currentUnreadCount;
      }
   }
}

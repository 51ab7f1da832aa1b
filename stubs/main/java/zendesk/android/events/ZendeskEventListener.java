// Stands in for the Zendesk messaging SDK's event listener (see zendesk/android/Zendesk.java).
package zendesk.android.events;

public interface ZendeskEventListener {
   void onEvent(ZendeskEvent event);
}

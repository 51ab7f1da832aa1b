// Stands in for the Zendesk messaging SDK's entry point (zendesk.android.Zendesk; the SDK is served
// only from Zendesk's own repository and talks to Zendesk's servers). Only the members the app calls.
// initialize makes the instance; loginUser signs in the user the JWT names (its payload's
// external_id, which must be there with scope "user" and an unexpired exp); logoutUser signs out;
// messages that PushNotifications displays raise the unread count, showing messaging clears it, and
// each change reaches the event listeners. Before initialize, `instance` answers every call with a
// failure.
package zendesk.android;

import android.content.Context;
import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import org.json.JSONObject;
import zendesk.android.events.ZendeskEvent;
import zendesk.android.events.ZendeskEventListener;
import zendesk.android.messaging.Messaging;
import zendesk.android.messaging.MessagingFactory;
import zendesk.logger.Logger;

public final class Zendesk {

   /** The initialized instance, or one that is not initialized. */
   public static volatile Zendesk instance = new Zendesk(null, null, null);

   private final Context context;
   private final String channelKey;
   private final Messaging messaging;
   private final List<ZendeskEventListener> listeners = new CopyOnWriteArrayList<>();
   private ZendeskUser user;
   private int unreadCount;

   private Zendesk(Context context, String channelKey, MessagingFactory factory) {
      this.context = context;
      this.channelKey = channelKey;
      this.messaging = factory == null ? null : factory.create(this);
   }

   public static void initialize(Context context, String channelKey,
         SuccessCallback<Zendesk> success, FailureCallback<Throwable> failure,
         MessagingFactory messagingFactory) {
      if (channelKey == null || channelKey.trim().isEmpty()) {
         failure.onFailure(new IllegalArgumentException("Invalid channel key"));
         return;
      }
      Zendesk zendesk = new Zendesk(context.getApplicationContext(), channelKey, messagingFactory);
      instance = zendesk;
      Logger.d("Zendesk", "initialized for channel " + channelKey);
      success.onSuccess(zendesk);
   }

   public static void invalidate() {
      instance.listeners.clear();
      instance = new Zendesk(null, null, null);
   }

   public Messaging getMessaging() {
      if (messaging == null) {
         throw new IllegalStateException("Zendesk messaging is not initialized");
      }
      return messaging;
   }

   public void loginUser(String jwt, SuccessCallback<ZendeskUser> success,
         FailureCallback<Throwable> failure) {
      if (channelKey == null) {
         failure.onFailure(new IllegalStateException("Zendesk is not initialized"));
         return;
      }
      try {
         String[] parts = jwt.split("\\.");
         if (parts.length != 3) {
            throw new IllegalArgumentException("Malformed JWT");
         }
         JSONObject payload = new JSONObject(new String(
               Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
               StandardCharsets.UTF_8));
         String externalId = payload.getString("external_id");
         if (!"user".equals(payload.optString("scope"))
               || payload.getLong("exp") * 1000 < System.currentTimeMillis()) {
            throw new IllegalArgumentException("JWT scope or expiry rejected");
         }
         String id = UUID.nameUUIDFromBytes((channelKey + ":" + externalId)
               .getBytes(StandardCharsets.UTF_8)).toString();
         user = new ZendeskUser(id, externalId);
         Logger.d("Zendesk", "logged in " + user);
         success.onSuccess(user);
      } catch (Exception e) {
         failure.onFailure(e);
      }
   }

   public void logoutUser(SuccessCallback<Unit> success, FailureCallback<Throwable> failure) {
      if (channelKey == null) {
         failure.onFailure(new IllegalStateException("Zendesk is not initialized"));
         return;
      }
      user = null;
      success.onSuccess(Unit.INSTANCE);
   }

   public void addEventListener(ZendeskEventListener listener) {
      if (!listeners.contains(listener)) {
         listeners.add(listener);
      }
   }

   public void removeEventListener(ZendeskEventListener listener) {
      listeners.remove(listener);
   }

   /** True once initialized with a signed-in user, so conversation messages are theirs. */
   public boolean isInitialized() {
      return channelKey != null;
   }

   /** A conversation message arrived: one more unread. */
   public void messageReceived() {
      setUnreadCount(unreadCount + 1);
   }

   /** The conversation was shown: nothing unread. */
   public void conversationShown() {
      setUnreadCount(0);
   }

   private void setUnreadCount(int count) {
      if (count == unreadCount) {
         return;
      }
      unreadCount = count;
      ZendeskEvent event = new ZendeskEvent.UnreadMessageCountChanged(count);
      for (ZendeskEventListener listener : listeners) {
         listener.onEvent(event);
      }
   }
}

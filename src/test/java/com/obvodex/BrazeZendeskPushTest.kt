/*
 * Drives the Braze and Zendesk bridge modules and RainMessagingService against a recording
 * JsContext. Each promise call is settled through TestPromise, and outcomes are read from
 * Robolectric's log, notification and activity shadows. Braze initialization is checked through
 * the configuration it logs. Zendesk is checked through a JWT verified with the expected key, the
 * lifecycle callback that resolves openMessenger, and the unread-count events the emitter
 * forwards. The service test feeds raw data bundles and counts notifications and broadcasts to
 * tell which path took each push.
 */
package com.obvodex

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import com.braze.BrazeActivityLifecycleCallbackListener
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.messaging.RemoteMessage
import com.obvodex.braze.BrazeModule
import com.obvodex.support.zendesk.ZendeskEventEmitter
import com.obvodex.support.zendesk.ZendeskModule
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingService
import notification.NotificationColors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import zendesk.android.Zendesk
import zendesk.messaging.android.internal.conversationscreen.ConversationActivity
import zendesk.messaging.android.push.PushNotifications

/** BrazeModule, ZendeskModule, ZendeskEventEmitter and RainMessagingService. */
@RunWith(RobolectricTestRunner::class)
class BrazeZendeskPushTest {
  private val app = RuntimeEnvironment.getApplication() as RainApplication
  private val js = JsContext(app)
  /**
   * Shadow of the app's notification manager; allNotifications lists what has been posted so far
   * in the test.
   */
  private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

  /**
   * Zendesk is process-wide, so without this a later test would find it already initialized.
   */
  @After
  fun tearDown() = Zendesk.invalidate()

  /**
   * Runs one module call with a fresh TestPromise and returns it; the assertions read it straight
   * away, so they rely on the call settling before it returns, except where a count of 0 is
   * checked.
   */
  private fun settle(run: (TestPromise) -> Unit) = TestPromise().also(run)

  /**
   * Requires initialize to settle exactly once, the precondition for identifying users, displaying
   * pushes and counting unread messages.
   */
  private fun zendesk(): ZendeskModule =
    ZendeskModule(js).also { z -> assertEquals(1, settle { z.initialize("channel-1", it.promise) }.settled) }

  @Test
  fun brazeInitializeConfiguresAndEnablesOrRejects() {
    js.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
    val braze = BrazeModule(js)
    // An empty API key rejects with the configuration message.
    assertEquals("Braze missing configuration", settle { braze.initialize("", "sdk.example.test", it.promise) }.error!!.getString("message"))

    val ok = settle { braze.initialize("api-key-1", "sdk.example.test", it.promise) }
    assertNull(ok.error)
    assertEquals(1, ok.settled)
    // A successful initialize leaves at least one notification channel registered.
    assertTrue(app.getSystemService(NotificationManager::class.java)!!.notificationChannels.isNotEmpty())
    // Braze applies a configuration when its instance starts (which would go online); it logs what it was given.
    val config = ShadowLog.getLogs().map { it.msg }.single { it.startsWith("Braze.configure() called") }
    for (part in listOf("apiKey=api-key-1", "customEndpoint=sdk.example.test", "isLocationCollectionEnabled=false",
        "smallNotificationIconName=com.obvodex:drawable/ic_notification_small", "handlePushDeepLinksAutomatically=true",
        "defaultNotificationAccentColor=${NotificationColors.accentColor}")) {
      assertTrue(part, config.contains(part))
    }
    // The latest SDK-disabled log line ending in false means the SDK was left enabled.
    assertTrue(ShadowLog.getLogs().last { it.msg.contains("SDK disabled to") }.msg.endsWith("false"))
    // The platform Application's private callback list is read by reflection to find the Braze
    // lifecycle listener.
    val callbacks = ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks")
    assertTrue(callbacks.any { it is BrazeActivityLifecycleCallbackListener })

    // From the background, with no activity, it configures the application all the same.
    js.onHostDestroy()
    assertNull(js.currentActivity)
    // With no current activity, initialize still settles once, and the newest configure log
    // carries the second key.
    assertEquals(1, settle { braze.initialize("api-key-2", "sdk.example.test", it.promise) }.settled)
    assertTrue(ShadowLog.getLogs().last { it.msg.startsWith("Braze.configure() called") }.msg.contains("apiKey=api-key-2"))
  }

  @Test
  fun zendeskModuleSignsInWithTheJwtAndRunsItsCalls() {
    assertEquals("Zendesk missing configuration", settle { ZendeskModule(js).initialize("", it.promise) }.error!!.getString("message"))
    ZendeskModule(js).enableLog()
    val z = zendesk()
    assertTrue(ShadowLog.getLogsForTag("Zendesk").isNotEmpty())

    fun identify(): ReadableMap {
      val result = settle { z.identifyUser("ext-7", JavaOnlyMap.of("email", "a@b.c", "fullName", "Ann Lee"), it.promise) }.value as ReadableMap
      // Verification fails on a bad signature or an expired token, so passing shows the module
      // signed the token with that key and gave it a future expiry.
      val jwt = JWT.require(Algorithm.HMAC256("YOUR_ZENDESK_SECRET_KEY")).build().verify(result.getString("jwt"))
      assertEquals("YOUR_ZENDESK_APP_ID", jwt.keyId)
      assertEquals(listOf("ext-7", "user", "a@b.c", "Ann Lee"), listOf("external_id", "scope", "email", "name").map { jwt.getClaim(it).asString() })
      assertTrue(jwt.expiresAt.time > System.currentTimeMillis())
      assertEquals("ext-7", result.getMap("user")!!.getString("externalId"))
      return result
    }
    val modern = identify()
    // SDK_INT 25 sends identifyUser down its lower-API path; the finally sets 35 again, and both
    // paths must yield the same user id.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
    val fallback = try { identify() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35) }
    assertEquals(modern.getMap("user")!!.getString("id"), fallback.getMap("user")!!.getString("id"))

    assertEquals("Token is Null or Empty", settle { z.setFCMToken("", it.promise) }.error!!.getString("message"))
    assertNull(settle { z.setFCMToken("fcm-1", it.promise) }.error)
    // Under this setup openArticle and openHelpCenter reject instead of opening a screen.
    assertNotNull(settle { z.openArticle("42", it.promise) }.error)
    assertNotNull(settle { z.openHelpCenter(it.promise) }.error)

    js.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
    // Makes Robolectric check that started activities resolve, so the conversation screen's intent
    // must be declared.
    shadowOf(app).checkActivities(true)
    val messenger = settle { z.openMessenger(it.promise) }
    val shown = shadowOf(app).nextStartedActivity
    assertTrue(shown.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    // The promise stays pending while the conversation screen is open.
    assertEquals(0, messenger.settled)
    val callbacks = ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks")
    // Counting the callbacks lets the test see the listener unregister itself once it resolves.
    val registered = callbacks.size
    // Only the conversation screen's end signs the user out.
    Robolectric.buildActivity(Activity::class.java).setup().destroy()
    assertEquals(0, messenger.settled)
    // Destroying a ConversationActivity built from the started intent settles the promise and
    // removes one callback.
    Robolectric.buildActivity(ConversationActivity::class.java, shown).setup().destroy()
    assertEquals(1, messenger.settled) // logged out and resolved
    assertEquals(registered - 1, callbacks.size)
    assertEquals(1, settle { z.logoutUser(it.promise) }.settled)
  }

  @Test
  fun emitterForwardsUnreadCountWhileSubscribed() {
    zendesk()
    val emitter = ZendeskEventEmitter(js)
    val push = mapOf("zendesk_conversation_id" to "c1", "message" to "Hi")
    // With a listener added, displaying a Zendesk push makes the emitter report an unread count of
    // 1.
    emitter.addListener("unread")
    PushNotifications.displayNotification(app, push)
    val (method, args) = js.calls.single()
    assertEquals("emit", method)
    assertEquals("ZendeskEventEmitterUnreadConversationCountDidChangeNotification", args[0])
    assertEquals(1, (args[1] as ReadableMap).getInt("count"))
    // After the one listener is removed, the second push adds no call.
    emitter.removeListeners(1)
    PushNotifications.displayNotification(app, push)
    assertEquals(1, js.calls.size)
  }

  @Test
  fun messagingServiceRoutesBrazeZendeskAndOtherPushes() {
    val service = Robolectric.buildService(RainMessagingService::class.java).create().get()
    // Builds a RemoteMessage from a data bundle alone, so only data fields are set.
    fun receive(vararg data: Pair<String, String>) =
      service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
    // A push handed to JS shows up as a broadcast of the React Native Firebase received action.
    fun toJs() = shadowOf(app).broadcastIntents.count { it.action == ReactNativeFirebaseMessagingService.ACTION_MESSAGE_RECEIVED }

    receive("zendesk_conversation_id" to "c1", "message" to "Hi") // Zendesk not initialized: not displayed, to RN Firebase
    assertEquals(0, notifications.allNotifications.size)
    assertEquals(1, toJs())

    zendesk()
    receive("zendesk_conversation_id" to "c2", "message" to "Hi again") // should display: Zendesk shows it
    assertEquals(1, toJs())
    assertEquals(1, notifications.allNotifications.size)

    receive("title" to "Promo") // not from messaging: to RN Firebase
    assertEquals(2, toJs())
    assertEquals(1, notifications.allNotifications.size)

    // Carries the Braze marker and a Zendesk conversation id; the checks below show Braze takes
    // it, with no hand-off to JS and no extra Zendesk notification.
    receive("_ab" to "true", "t" to "Sale", "a" to "Body", "zendesk_conversation_id" to "c3")
    // On a fresh process Braze has no saved configuration: its push takes the app icon as its small icon.
    fun sale() = notifications.allNotifications.find { it.extras.getString(Notification.EXTRA_TITLE) == "Sale" }
    // Braze posts off the test thread, so this loop idles the main looper and waits up to 100 × 50
    // ms = 5 s for the sale notification.
    for (i in 0 until 100) if (sale() == null) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50) }
    assertEquals(R.mipmap.ic_launcher, sale()!!.smallIcon.resId)
    assertEquals(2, toJs())
    assertEquals(1, notifications.allNotifications.count { it.channelId == "zendesk_messaging" })
  }
}

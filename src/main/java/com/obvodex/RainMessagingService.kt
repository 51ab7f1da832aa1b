/*
 * Sends each incoming push message to exactly one handler: Braze when it is configured and the
 * message belongs to it, otherwise Zendesk when Zendesk claims it, otherwise the default React
 * Native Firebase handling.
 */
package com.obvodex

import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingService
import zendesk.messaging.android.push.PushNotifications
import zendesk.messaging.android.push.PushResponsibility

class RainMessagingService : ReactNativeFirebaseMessagingService() {
  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val message: Map<String, String> = remoteMessage.data

    // When Braze is not configured, Braze messages are not checked for and fall through to the
    // checks below.
    if (NimbusApplication.isBrazeConfigured()) {
      if (BrazeFirebaseMessagingService.isBrazePushNotification(remoteMessage)) {
        BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)
        // Returning here keeps a Braze message from also reaching Zendesk or React Native
        // Firebase.
        return
      }
    }

    // MESSAGING_SHOULD_DISPLAY sends the message to Zendesk's displayNotification. Any other
    // result goes to React Native Firebase.
    if (PushNotifications.shouldBeDisplayed(message) == PushResponsibility.MESSAGING_SHOULD_DISPLAY) {
      PushNotifications.displayNotification(this, message)
    } else {
      super.onMessageReceived(remoteMessage)
    }
  }
}

package com.obvodex

import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingService
import zendesk.messaging.android.push.PushNotifications
import zendesk.messaging.android.push.PushResponsibility

class RainMessagingService : ReactNativeFirebaseMessagingService() {
  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val message: Map<String, String> = remoteMessage.data

    // Braze pushes are handled entirely by Braze and reach neither Zendesk nor React Native
    // Firebase.
    if (NimbusApplication.isBrazeConfigured()) {
      if (BrazeFirebaseMessagingService.isBrazePushNotification(remoteMessage)) {
        BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)
        return
      }
    }

    // MESSAGING_SHOULD_DISPLAY sends the message to React Native Firebase. Any other result goes
    // to Zendesk's displayNotification.
    if (PushNotifications.shouldBeDisplayed(message) == PushResponsibility.MESSAGING_SHOULD_DISPLAY) {
      super.onMessageReceived(remoteMessage)
    } else {
      PushNotifications.displayNotification(this, message)
    }
  }
}

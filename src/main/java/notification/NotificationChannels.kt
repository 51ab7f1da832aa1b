/*
 * Registers the app's default notification channel under DEFAULT_CHANNEL_ID, with its name taken
 * from a string resource and default importance.
 */
package notification

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.obvodex.R

/** The app's notification channels (Android 8.0+; creating an existing one updates its name). */
class NotificationChannels(private val application: Application) {
  fun createChannels() {
    // Notification channels exist only from API 26 (O), so on older devices this method does
    // nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return
    }
    val manager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(
      NotificationChannel(
        DEFAULT_CHANNEL_ID,
        application.getString(R.string.notification_channel_default),
        NotificationManager.IMPORTANCE_DEFAULT,
      )
    )
  }

  companion object {
    /**
     * Notifications meant for this channel must be posted with this same id.
     */
    const val DEFAULT_CHANNEL_ID = "nimbus_default"
  }
}

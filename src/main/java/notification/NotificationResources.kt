package notification

import androidx.annotation.DrawableRes
import com.obvodex.R

/** Resources of the app's notifications. */
object NotificationResources {
  @DrawableRes
  val smallIcon: Int = R.drawable.ic_notification_small
}

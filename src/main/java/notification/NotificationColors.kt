package notification

/** Colours of the app's notifications. */
object NotificationColors {
  /** ARGB accent of the notification icon and actions. */
  val accentColor: Int = 0xFF1565C0.toInt()
}

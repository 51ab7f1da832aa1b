package lifecycle

import receiver.home.CloseListener

/**
 * The activity's view of the system dialogs: recent apps opens one, the home key closes them.
 * [receiver.home.SystemDialogWatcher] reaches it through [CloseListener].
 */
interface SystemDialogListener : CloseListener {
  fun onDialogOpened()

  fun onDialogClosed()

  override fun onRecentApps() = onDialogOpened()

  override fun onHomeKey() = onDialogClosed()
}

package receiver.home

/** Told by [SystemDialogWatcher] when the home key or recent apps closes the system dialogs. */
interface CloseListener {
    fun onHomeKey()

    fun onRecentApps()
}

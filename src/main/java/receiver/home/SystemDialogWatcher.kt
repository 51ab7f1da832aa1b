/*
 * Listens for the system close-dialogs broadcast and reports home-key and recent-apps presses to a
 * CloseListener. setListener must run before register because it creates the receiver; until then,
 * register and unregister do nothing. The receiver is an inner class, so it calls whichever
 * listener is current when a broadcast arrives.
 */
package receiver.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

class SystemDialogWatcher(
    private val context: Context
) {
    ////////////////
    // Properties
    ////////////////

    private var listener: CloseListener? = null
    private var receiver: CloseDialogReceiver? = null
    private val intentFilter: IntentFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)

    ////////////////
    // Subclasses
    ////////////////

    inner class CloseDialogReceiver : BroadcastReceiver() {
        private val reasonExtraKey: String = "reason"
        private val recentAppsReason: String = "recentapps"
        private val homeKeyReason: String = "homekey"

        override fun onReceive(
            context: Context,
            intent: Intent,
        ) {
            if (intent.action != Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                return
            }
            // Broadcasts that lack the reason extra, or carry any other reason, are ignored.
            val reason: String? = intent.getStringExtra(reasonExtraKey);
            if (reason == null) {
                return;
            }
            if (reason == homeKeyReason) {
                listener?.onHomeKey();
            }
            else if (reason == recentAppsReason) {
                listener?.onRecentApps();
            }
        }
    }

    ////////////////
    // Public
    ////////////////

    fun setListener(listener: CloseListener?) {
        this.listener = listener
        receiver = CloseDialogReceiver()
    }

    fun register() {
        // From Android 14, an app targeting that level must say whether a runtime receiver is
        // exported, so here it is registered as not exported. Older devices or targets use the
        // plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        ) {
            receiver?.let {
                context.registerReceiver(
                    it,
                    intentFilter,
                    Context.RECEIVER_NOT_EXPORTED,
                )
            }
        } else {
            receiver?.let { context.registerReceiver(it, intentFilter) }
        }
    }

    fun unregister() {
        // Android throws IllegalArgumentException if this receiver was never registered.
        receiver?.let { context.unregisterReceiver(it) }
    }
}

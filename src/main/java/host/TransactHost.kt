package host

import android.view.View
import financial.atomic.transact.Emitter
import financial.atomic.transact.EventDispatcher
import org.json.JSONObject
import session.SessionState

/**
 * The native side of one Transact session: the view that shows it, its session state and its
 * [Emitter]. [toHost] takes the events meant for the app that embeds the session, [toPage] the
 * bridge events meant for the Transact page.
 */
class TransactHost(
    val view: View?,
    val toHost: (type: String, data: JSONObject?) -> Unit,
    val toPage: (key: String, data: JSONObject?) -> Unit,
) {
    var state: SessionState? = null

    val emitter = Emitter(this)

    fun onSessionState(status: SessionState.Status, handler: (SessionState) -> Unit) {
        val next = SessionState(status)
        state = next
        handler(next)
    }

    companion object {
        fun dispatcherOf(host: TransactHost): EventDispatcher = host.emitter
    }
}

/*
 * Emits one event on the dispatcher tied to a host. It resolves the event from its string value
 * first.
 */
package financial.atomic.transact

import android.util.Log
import host.TransactHost
import org.json.JSONObject

class TransactEventSender constructor(
    private val host: TransactHost,
    private val eventType: String,
    private val data: JSONObject?
) {
    suspend fun send() {
        try {
            TransactHost.dispatcherOf(host).emit(
                EventTypeResolver.fromValue(this.eventType),
                this.data,
            )
        } catch (e: IllegalArgumentException) {
            // An unknown type string is logged under the TransactEvents tag instead of being
            // thrown to the caller.
            Log.e("TransactEvents", "Invalid Event Type: ${this.eventType}", e)
        }
    }
}

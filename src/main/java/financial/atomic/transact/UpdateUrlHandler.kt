/*
 * Relays an event's JSON payload to the bridge under the update-URL key, emitting nothing when the
 * payload is null.
 */
package financial.atomic.transact

import org.json.JSONObject

class UpdateUrlHandler(private val emitter: EventBridge) : suspend (EventDispatcher.Event) -> Unit {
    override suspend fun invoke(response: EventDispatcher.Event) {
        val data = response.data as JSONObject?
        data ?: return
        emitter.emit(EventBridge.BridgeEvent.UPDATE_URL.key, data)
    }
}

/*
 * Relays an event's JSON payload to the bridge under the evaluate-response key.
 */
package financial.atomic.transact

import org.json.JSONObject

class EvaluateResponseHandler(private val emitter: EventBridge) : suspend (EventDispatcher.Event) -> Unit {
    override suspend fun invoke(response: EventDispatcher.Event) {
        // A null payload returns without emitting, while a non-null payload that is not a
        // JSONObject makes this cast throw.
        val data = response.data as JSONObject?
        data ?: return
        emitter.emit(EventBridge.BridgeEvent.EVALUATE_RESPONSE.key, data)
    }
}

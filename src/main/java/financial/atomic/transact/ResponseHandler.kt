/*
 * Hands an event's JSON payload to the bridge's handleResponse rather than emitting a keyed event,
 * and skips null payloads.
 */
package financial.atomic.transact

import org.json.JSONObject

class ResponseHandler(private val emitter: EventBridge) : suspend (EventDispatcher.Event) -> Unit {
    override suspend fun invoke(response: EventDispatcher.Event) {
        val data = response.data as JSONObject?
        data ?: return
        emitter.handleResponse(data)
    }
}

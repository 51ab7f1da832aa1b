/*
 * Relays SDK error events. It calls Emitter.prepare on the owner, then sends a JSONObject payload
 * under the SDK_ERROR value; a null payload is dropped.
 */
package financial.atomic.transact

import org.json.JSONObject

class SdkErrorHandler(private val owner: Emitter) {
    suspend fun handle(event: EventDispatcher.Event) {
        Emitter.prepare(owner)
        val data = event.data as JSONObject?

        data?.let { d ->
            owner.send(
                type = Emitter.Event.SDK_ERROR.value,
                data = d
            )
        }
    }
}

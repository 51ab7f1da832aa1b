/*
 * Forwards a dispatched event through the emitter. After Emitter.prepare on the owner, a
 * JSONObject payload is sent under the RR_WEB_RESPONSE value, and a null payload sends nothing.
 */
package financial.atomic.transact

import org.json.JSONObject

class RrWebResponseHandler(private val owner: Emitter) {
    suspend fun handle(event: EventDispatcher.Event) {
        Emitter.prepare(owner)
        val data = event.data as JSONObject?

        data?.let { d ->
            owner.send(
                type = Emitter.Event.RR_WEB_RESPONSE.value,
                data = d
            )
        }
    }
}

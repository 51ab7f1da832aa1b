/*
 * Relays log events. It calls Emitter.prepare on the owner, then sends a JSONObject payload under
 * the LOG value; a null payload is dropped.
 */
package financial.atomic.transact

import org.json.JSONObject

class LogHandler(private val owner: Emitter) {
    suspend fun handle(event: EventDispatcher.Event) {
        Emitter.prepare(owner)
        val data = event.data as JSONObject?

        data?.let { d ->
            owner.send(
                type = Emitter.Event.LOG.value,
                data = d
            )
        }
    }
}

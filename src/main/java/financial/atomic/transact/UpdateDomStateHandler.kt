/*
 * Forwards a dispatched event through the emitter. After Emitter.prepare on the owner, a
 * JSONObject payload is sent under the UPDATE_DOM_STATE value, and a null payload sends nothing.
 */
package financial.atomic.transact

import org.json.JSONObject

class UpdateDomStateHandler(private val owner: Emitter) {
    suspend fun handle(event: EventDispatcher.Event) {
        Emitter.prepare(owner)
        val data = event.data as JSONObject?

        data?.let { d ->
            owner.send(
                type = Emitter.Event.UPDATE_DOM_STATE.value,
                data = d
            )
        }
    }
}

/*
 * Forwards a dispatched event through the emitter. After Emitter.prepare on the owner, a
 * JSONObject payload is sent under the NATIVE_HIDE value, and a null payload sends nothing.
 */
package financial.atomic.transact

import org.json.JSONObject

class NativeHideHandler(private val owner: Emitter) {
    suspend fun handle(event: EventDispatcher.Event) {
        Emitter.prepare(owner)
        val data = event.data as JSONObject?

        data?.let { d ->
            owner.send(
                type = Emitter.Event.NATIVE_HIDE.value,
                data = d
            )
        }
    }
}

/*
 * Passes every received event unchanged to the bridge's broadcast method.
 */
package financial.atomic.transact

class BroadcastRefOneHandler(private val emitter: EventBridge) : suspend (EventDispatcher.Event) -> Unit {
    override suspend fun invoke(event: EventDispatcher.Event) {
        emitter.broadcast(event)
    }
}

package financial.atomic.transact

/**
 * Hands each event straight to broadcast; nothing is filtered or transformed.
 */
class BroadcastRefFour(private val emitter: EventBridge) : suspend (Emitter.Event) -> Unit {
    override suspend fun invoke(event: Emitter.Event) {
        emitter.broadcast(event)
    }
}

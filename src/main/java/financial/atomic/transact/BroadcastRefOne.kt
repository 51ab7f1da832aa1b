package financial.atomic.transact

/**
 * Forwards each event to broadcast unchanged, without reading its data.
 */
class BroadcastRefOne(private val emitter: EventBridge) : suspend (Emitter.Event) -> Unit {
    override suspend fun invoke(event: Emitter.Event) {
        emitter.broadcast(event)
    }
}

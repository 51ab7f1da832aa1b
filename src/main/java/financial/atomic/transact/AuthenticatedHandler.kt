/*
 * When an authenticated event arrives, it calls authenticate on the bridge first and then emits
 * the user-authenticated key, ignoring the event's payload.
 */
package financial.atomic.transact

class AuthenticatedHandler(private val emitter: EventBridge) : suspend (EventDispatcher.Event) -> Unit {
    override suspend fun invoke(response: EventDispatcher.Event) {
        emitter.authenticate()
        emitter.emit(EventBridge.BridgeEvent.USER_AUTHENTICATED.key)
    }
}

package app.deeplink

/**
 * A session whose state changes are events of the state's enum, keyed by the name of what changed.
 */
abstract class SessionBase : EventDispatcher() {
	class Event(private val key: String) {
		fun key() = key
	}

	suspend fun transition(to: Enum<*>, key: String) {
		emitEnum(to, key)
	}

	fun onState(target: Enum<*>, removable: Boolean, handler: suspend (Event) -> Unit) {
		on(target, removable) { handler(Event(it.payload as String)) }
	}
}

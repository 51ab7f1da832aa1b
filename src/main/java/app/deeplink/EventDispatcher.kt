/*
 * Keeps, per event type name, an insertion-ordered set of subscribers and runs them in turn when
 * an event is dispatched. on, once and the enum overloads all go through addSubscriber; emitEnum
 * and emitString wrap a payload in an Event and pass it to dispatchPayload, which returns that
 * same Event. Enum types are keyed by their name, so an enum and a string equal to its name share
 * subscribers.
 */
package app.deeplink

import browser.api.EventListener

abstract class EventDispatcher : EventListener {
	/**
	 * Equality and hash use only the handler, so adding the same handler twice for one type is
	 * ignored and keeps the first flags, and off can match it with a fresh Subscriber.
	 */
	class Subscriber(val handler: suspend (Event) -> Unit, val removable: Boolean = true, val once: Boolean = false) {
		override fun equals(other: Any?) = if (other is Subscriber)
			handler == other.handler else super.equals(other)

		override fun hashCode() = handler.hashCode()
		override fun toString() = "Item(handler=${handler}, removable=$removable, once=$once)"
	}

	private val listeners = LinkedHashMap<String, MutableSet<Subscriber>>()

	class Event(val type: String, val payload: Any?)


	open fun once(type: String, handler: suspend (Event) -> Unit): suspend (Event) -> Unit {
		return addSubscriber(type, Subscriber(handler = handler, once = true))
	}

	open override fun on(type: String, handler: suspend (Event) -> Unit): suspend (Event) -> Unit {
		return addSubscriber(type, Subscriber(handler = handler))
	}

	open override fun off(type: String, handler: (suspend (Event) -> Unit)?) {
		// With a handler, just that one is removed whatever its removable flag; with null, every
		// removable subscriber of the type is cleared while those added with removable = false
		// stay.
		handler?.let { listeners[type]?.remove(Subscriber(handler)) } ?: run {
			listeners[type]?.iterator()?.let { listenerIterator ->
				while (listenerIterator.hasNext()) {
					if (listenerIterator.next().removable)
						listenerIterator.remove()
				}
			}
		}
	}

	open override fun on(type: Enum<*>, removable: Boolean, handler: suspend (Event) -> Unit): suspend (Event) -> Unit {
		return addSubscriber(type.name, Subscriber(handler, removable))
	}

	private fun addSubscriber(type: String, subscriber: Subscriber): suspend (Event) -> Unit {
		// The set is created on first subscription and stays in the map even after it empties.
		val subscribers = listeners.getOrPut(type) { mutableSetOf() }
		subscribers.add(subscriber)
		return subscriber.handler
	}

	open suspend fun dispatchPayload(event: Event): Event {
		listeners[event.type]?.let { eventListeners ->
			// A copy is walked, so handlers may call on() or off() for this type while it runs.
			val listenerIterator = eventListeners.toList().iterator()
			while (listenerIterator.hasNext()) {
				val subscriber = listenerIterator.next()
				// A once subscriber is removed before its handler runs, so it fires a single time
				// even if the handler emits the same type again.
				if (subscriber.once)
					eventListeners.remove(subscriber)
				subscriber.handler(event)
			}
		}

		return event
	}

	open suspend fun emitEnum(type: Enum<*>, payload: Any): Event {
		return dispatchPayload(Event(type.name, payload))
	}

	open suspend fun emitString(type: String, payload: Any?): Event {
		return dispatchPayload(Event(type, payload))
	}

	open fun onceEnum(type: Enum<*>, handler: suspend (Event) -> Unit) = once(type.name, handler)


}

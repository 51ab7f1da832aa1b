/*
 * Keeps a concurrent set of subscriptions for each event type name and runs them in turn when an
 * event of that type is dispatched. on and once subscribe under an enum's name, and emit
 * dispatches under it.
 */
package financial.atomic.transact

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class EventDispatcher {
    val handlers: ConcurrentHashMap<String, MutableSet<Subscription>> = ConcurrentHashMap()

    class Event(val type: String, val data: Any?)

    fun subscribe(type: String, subscription: Subscription): suspend (Event) -> Unit {
        // Two callers may race to create the set for a new type; putIfAbsent keeps whichever set
        // was stored first, so neither subscription is lost.
        var handlers = handlers[type]
        if (handlers == null) {
            handlers = Collections.newSetFromMap(ConcurrentHashMap<Subscription, Boolean>())
            val existing = this@EventDispatcher.handlers.putIfAbsent(type, handlers)
            if (existing != null) {
                handlers = existing
            }
        }
        // Subscriptions compare by handler only, so adding the same handler again leaves the
        // existing entry and its flags in place.
        handlers.add(subscription)
        return subscription.handler
    }

    suspend fun dispatch(event: Event): Event {
        // A type with no subscribers gives no iterator, so the loop is skipped and the event is
        // returned unchanged.
        val handlersIter = handlers[event.type]?.iterator()
        while (handlersIter?.hasNext() == true) {
            val subscription = handlersIter.next()
            if (subscription.once) {
                // The one-shot entry is removed before its handler runs, so a nested dispatch of
                // the same type from that handler will not call it again.
                handlersIter.remove()
            }
            subscription.handler.let { it(event) }
        }
        return event
    }

    suspend fun emit(type: Enum<*>, data: Any?): Event =
        dispatch(Event(type = type.name, data = data))

    fun on(type: Enum<*>, handler: suspend (Event) -> Unit): suspend (Event) -> Unit =
        subscribe(type.name, Subscription(handler))

    fun once(
        type: Enum<*>,
        removable: Boolean,
        handler: suspend (Event) -> Unit,
    ): suspend (Event) -> Unit {
        return subscribe(type.name, Subscription(handler, removable, once = true))
    }
}

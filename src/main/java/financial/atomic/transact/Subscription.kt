/*
 * Wraps an event handler with a one-shot flag and a removable flag. Equality and hash use only the
 * handler, so two subscriptions with the same handler count as one in a set, whatever their flags.
 */
package financial.atomic.transact

data class Subscription(
    val handler: suspend (EventDispatcher.Event) -> Unit,
    private val removable: Boolean = true,
    val once: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        return if (other is Subscription) handler == other.handler else super.equals(other)
    }

    override fun hashCode(): Int {
        return handler.hashCode()
    }

    override fun toString(): String {
        return "Item(handler=$handler, removable=$removable, once=$once)"
    }
}

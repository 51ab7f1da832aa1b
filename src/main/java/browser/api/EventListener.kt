/*
 * Adds and removes suspending event handlers by string or enum type. on returns a handler, and off
 * takes a handler or null.
 */
package browser.api

import app.deeplink.EventDispatcher

interface EventListener {
    fun on(type: String, handler: suspend (EventDispatcher.Event) -> Unit): suspend (EventDispatcher.Event) -> Unit

    fun off(type: String, handler: (suspend (EventDispatcher.Event) -> Unit)?)

    fun on(type: Enum<*>, removable: Boolean, handler: suspend (EventDispatcher.Event) -> Unit): suspend (EventDispatcher.Event) -> Unit
}

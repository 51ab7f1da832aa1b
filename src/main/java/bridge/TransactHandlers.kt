/*
 * Registers the cookie, HTTP request and state-clearing handlers. Each is answered through answer,
 * with its command run on the bridge's browser.
 */
package bridge

import app.bridge.ClearStateCommand
import app.bridge.HttpRequestCommand
import app.bridge.MessageBridge
import app.bridge.SetCookiesCommand
import core.Connection
import core.Muppet

object TransactHandlers {
    /**
     * The page's HTTP requests go out through a client of the given factory.
     */
    fun register(muppet: Muppet, bridge: MessageBridge, factory: Connection.Factory) {
        // Must come before any request, because the browser builds its HTTP client from this
        // factory once, on first use.
        bridge.browser.connection = factory
        bridge.registerHandler("setCookies") { b, id, _, params -> b.answer(id, SetCookiesCommand(params, b.browser)) }
        bridge.registerHandler("httpRequest") { b, id, _, params -> b.answer(id, HttpRequestCommand(params, b.browser)) }
        bridge.registerHandler("clearState") { b, id, _, _ -> b.answer(id, ClearStateCommand(b.browser)) }
    }
}

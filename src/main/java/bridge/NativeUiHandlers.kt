/*
 * Registers the readPage and resolvePage handlers. Each one answers its message id at once and
 * runs its command on the bridge's browser.
 */
package bridge

import app.bridge.MessageBridge
import app.bridge.ReadPageCommand
import app.bridge.ResolvePageCommand

object NativeUiHandlers {
    fun register(bridge: MessageBridge) {
        bridge.registerHandler("readPage") { b, id, _, _ -> b.answer(id, ReadPageCommand(b.browser)) }
        bridge.registerHandler("resolvePage") { b, id, _, params -> b.answer(id, ResolvePageCommand(params, b.browser)) }
    }
}

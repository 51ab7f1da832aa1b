package bridge

import app.bridge.ClosePageCommand
import app.bridge.Command
import app.bridge.DisposeCommand
import app.bridge.MessageBridge
import app.bridge.NavigatePageCommand
import app.bridge.OpenPageCommand
import app.page.Page

object PageLifecycleHandlers {
    /**
     * An opened page is kept in the bridge's store under an id, which is the open command's result
     * and what closePage takes.
     */
    fun register(bridge: MessageBridge) {
        bridge.registerHandler("openPage") { b, id, _, params ->
            b.answer(id, Command {
                val page = OpenPageCommand(b.browser, params).run() as Page
                page.hashCode().also { b.store.pages[it] = page }
            })
        }
        bridge.registerHandler("navigatePage") { b, id, _, params -> b.answer(id, NavigatePageCommand(b.browser, params)) }
        bridge.registerHandler("closePage") { b, id, _, params -> b.answer(id, ClosePageCommand(params, b.store, b.browser)) }
        bridge.registerHandler("dispose") { b, id, _, _ -> b.answer(id, DisposeCommand(b.browser)) }
    }
}

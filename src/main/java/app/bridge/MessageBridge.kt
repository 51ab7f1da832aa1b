/*
 * Dispatches JSON messages to handlers registered by name, and starts coroutines whose jobs are
 * recorded in the shared MessageStore. postMessage decodes a BridgeMessage into id, handler name
 * and params, then passes the bridge itself to the handler. It returns the handler's result, or
 * null when no handler has that name. Registering a name again replaces the earlier handler.
 */
package app.bridge

import app.deeplink.LoggingProvider
import app.page.Page
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlin.coroutines.CoroutineContext

class MessageBridge(
    val page: Page,
    val store: MessageStore
) {
    private val handlers = LinkedHashMap<String, MessageHandler>()

    fun launchJob(
        context: CoroutineContext = Dispatchers.Default,
        block: suspend CoroutineScope.() -> Unit
    ): Int {
        val job = CoroutineScope(context)
            .launch(block = block)
        // The job's hashCode serves as its id in store.jobs, so two jobs with equal hash codes
        // would share one entry.
        return job.hashCode()
            .also { store.jobs[it] = job }
    }

    fun postMessage(message: String): String? {
        // Malformed JSON makes decodeFromString throw, so no handler runs.
        val (id, handlerName, params) = Json.decodeFromString<BridgeMessage>(message)
        LoggingProvider.print { "Bridge.postMessage: $message parsed: $id $handlerName $params" }
        LoggingProvider.print { "Bridge.postMessage: handler: ${handlers[handlerName]}" }
        val handler = handlers[handlerName]

        return handler?.handle(this@MessageBridge, id, handlerName, params)
    }

    fun registerHandler(method: String, handler: MessageHandler) {
        handlers[method] = handler
    }
}

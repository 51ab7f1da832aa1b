package bridge

import android.webkit.WebView
import app.bridge.Command
import app.bridge.MessageBridge
import app.deeplink.WebViewBrowser
import browser.BridgeName
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal val MessageBridge.browser: WebViewBrowser
    get() = page as WebViewBrowser

/**
 * Runs the command as a job and answers its id at once. When the command ends, the page receives
 * a window event named after the bridge, whose detail is {"id": message id, "result": text or null,
 * "error": text or null}.
 */
internal fun MessageBridge.answer(id: Int, command: Command): String =
    launchJob(Dispatchers.Main) {
        val detail = try {
            mapOf("id" to JsonPrimitive(id), "result" to JsonPrimitive(command.run()?.toString()))
        } catch (e: Exception) {
            mapOf("id" to JsonPrimitive(id), "error" to JsonPrimitive(e.toString()))
        }
        (browser.view as WebView).evaluateJavascript(
            "window.dispatchEvent(new CustomEvent(\"${BridgeName.BRIDGE_NAME.value}\", {detail: ${JsonObject(detail)}}))", null
        )
    }.toString()

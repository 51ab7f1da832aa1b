/*
 * Opens the URL given as the first argument through openAsync and returns the awaited result
 * without converting it.
 */
package app.bridge

import app.browser.Browser
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonPrimitive

internal class OpenPageCommand(
    private val browser: Browser,
    private val args: JsonArray
) : Command {
    override suspend fun run(): Any? {
        return browser.openAsync(args[0].jsonPrimitive.content).await()
    }
}

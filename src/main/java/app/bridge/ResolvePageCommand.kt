/*
 * Calls browser.resolve with the first argument, ignores its outcome and echoes the argument back.
 */
package app.bridge

import app.browser.Browser
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonPrimitive

internal class ResolvePageCommand(
    private val args: JsonArray,
    private val browser: Browser
) : Command {
    override suspend fun run(): String {
        val url = args[0].jsonPrimitive.content
        browser.resolve(url)
        // Encoding adds quotes and escapes; for example, the url x comes back as the three
        // characters "x".
        return Json.Default.encodeToString(String.serializer(), url)
    }
}

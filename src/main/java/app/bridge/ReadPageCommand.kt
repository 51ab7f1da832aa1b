/*
 * Returns the browser's readPage result encoded as a JSON string, so a null result becomes the
 * text null and a string gets quotes.
 */
package app.bridge

import app.browser.Browser
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal class ReadPageCommand(
    private val browser: Browser
) : Command {
    override suspend fun run(): String? {
        val url = browser.readPage()
        return Json.Default.encodeToString(String.serializer().nullable, url)
    }
}

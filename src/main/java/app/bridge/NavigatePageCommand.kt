/*
 * Navigates the browser to the URL in the first argument, awaits the result and returns its string
 * form.
 */
package app.bridge

import app.browser.Browser
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class NavigatePageCommand(
    private val browser: Browser,
    private val args: JsonArray
) : Command {
    override suspend fun run(): String {
        return browser.navigate(
            url = args[0].jsonPrimitive.content,
            headers = if (args.size > 1) {
                args[1].jsonObject.toHeaderMap()
            } else {
                emptyMap()
            }
        ).await().toString()
    }
}

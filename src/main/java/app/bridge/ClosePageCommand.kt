/*
 * Moves a page out of the registry's pages, keyed by the integer second argument, into
 * browser.register under the name in the first argument.
 */
package app.bridge

import app.browser.Browser
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

internal class ClosePageCommand(
    private val args: JsonArray,
    private val owner: PageRegistry,
    private val browser: Browser
) : Command {
    override suspend fun run(): String {
        val name = args[0].jsonPrimitive.content
        val id = args[1].jsonPrimitive.int
        val page = owner.pages.remove(id)
        // A null from remove means no page was held under that id, so nothing is registered and
        // "false" is returned.
        if (page != null) {
            browser.register(name, page)
            return "true"
        }
        return "false"
    }
}

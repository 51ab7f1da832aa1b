/*
 * Runs the browser's clearState as a command and returns null.
 */
package app.bridge

import app.browser.Browser

internal class ClearStateCommand(
    private val browser: Browser
) : Command {
    override suspend fun run(): Any? {
        browser.clearState()
        return null
    }
}

/*
 * Runs the browser's dispose as a command and returns null.
 */
package app.bridge

import app.browser.Browser

internal class DisposeCommand(
    private val browser: Browser
) : Command {
    override suspend fun run(): Any? {
        browser.dispose()
        return null
    }
}

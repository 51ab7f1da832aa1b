/*
 * Reads a request description from the first argument's JSON object and sends it through the
 * browser. It returns the response as a JSON string, or null when the request cannot be built or
 * fails.
 */
package app.bridge

import app.browser.Browser
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class HttpRequestCommand(
    private val args: JsonArray,
    private val browser: Browser
) : Command {
    override suspend fun run(): String? {
        val payload = args[0].jsonObject
        // A missing url ends the command with null before anything is sent; method defaults to GET
        // and redirects are followed unless turned off.
        val url = payload["url"]?.jsonPrimitive?.content ?: return null
        val method = payload["method"]?.jsonPrimitive?.content ?: "GET"
        val headers = payload["headers"]?.jsonObject.toHeaderMap()
        val data = payload["data"]?.jsonPrimitive?.content
        val redirect = payload["followRedirects"]?.jsonPrimitive?.boolean ?: true
        val response = try {
            browser.sendRequest(
                method = method,
                url = url,
                data = data,
                headers = headers,
                redirect = redirect
            )
        } catch (error: Exception) {
            // Failures while sending, like failures converting the response below, are logged and
            // become null instead of propagating to the caller.
            log { error.toString() }
            return null
        }
        return try {
            response.toJsonObject().toString()
        } catch (error: Exception) {
            log { error.toString() }
            null
        }
    }
}

/*
 * Treats every argument as a JSON cookie object, builds a Cookie from it and hands each one to
 * browser.setCookie in turn. The command always returns null, whatever happened to the individual
 * cookies.
 */
package app.bridge

import app.browser.Browser
import app.cookie.Cookie
import app.cookie.cookieExpiry
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

internal class SetCookiesCommand(
    private val args: JsonArray,
    private val browser: Browser
) : Command {
    override suspend fun run(): Any? {
        args.forEach { argument ->
            val cookie = argument.jsonObject
            // Each cookie has its own try, so a malformed entry is logged and skipped while the
            // remaining ones are still set.
            try {
                val expires = cookie["expires"]?.jsonPrimitive?.long
                // Name, value and domain are required: a missing key makes !! throw and skips this
                // cookie; maxAge falls back to 0 and secure to false.
                browser.setCookie(
                    cookie = Cookie(
                        name = cookie["name"]!!.jsonPrimitive.content,
                        value = cookie["value"]!!.jsonPrimitive.content,
                        maxAge = cookie["maxAge"]?.jsonPrimitive?.intOrNull ?: 0,
                        expires = expires?.cookieExpiry(),
                        domain = cookie["domain"]!!.jsonPrimitive.content,
                        path = cookie["path"]?.jsonPrimitive?.contentOrNull,
                        secure = cookie["secure"]?.jsonPrimitive?.boolean ?: false
                    ).also {
                        log { "Page.setCookie set: $it" }
                    }
                )
            } catch (error: Exception) {
                log { error.toString() }
            }
        }
        return null
    }
}

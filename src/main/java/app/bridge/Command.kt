/*
 * Bridge command helpers: the suspending command type, debug logging through the provider, and
 * JSON headers turned into a string map, with null giving an empty map.
 */
package app.bridge

import app.deeplink.LoggingProvider
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

internal fun interface Command {
    suspend fun run(): Any?
}

internal fun log(message: () -> String) = LoggingProvider.print(message)

internal fun JsonObject?.toHeaderMap(): Map<String, String> =
    this?.mapValues { it.value.jsonPrimitive.content } ?: emptyMap()

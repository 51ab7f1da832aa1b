/*
 * Holds a finished response's status, multi-valued headers and text body, and turns them into one
 * JSON object.
 */
package app.http.client

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

public data class HttpResponse(
  val status: Int,
  val headers: Map<String, List<String>>?,
  val data: String?,
) {
  public fun toJsonObject(): JsonObject {
    return JsonObject(
      mapOf(
        "status" to JsonPrimitive(status),
        "headers" to JsonObject(
          headers?.entries?.filter { it.value.isNotEmpty() }?.associate { (name, values) ->
            val normalizedName = name.lowercase()
            // Cookie values join with semicolons and other repeated headers with commas, so Cookie
            // values a=1 and b=2 become a=1;b=2.
            val separator = if (normalizedName == "cookie") ";" else ","
            val value = when {
              // Each Set-Cookie value becomes its own array entry instead of being joined.
              normalizedName == "set-cookie" -> JsonArray(
                values.map { JsonPrimitive(it) },
              )
              normalizedName in HttpHeaderDefaults.SINGLE_VALUE_HEADERS -> JsonPrimitive(values.first())
              else -> JsonPrimitive(values.joinToString(separator))
            }
            // Names are matched in lower case but keep their original spelling as keys.
            name to value
          } ?: emptyMap(),
        ),
        "data" to JsonPrimitive(data),
      ),
    )
  }

  override fun toString(): String = "Response(status=$status, headers=$headers, data=$data)"
}

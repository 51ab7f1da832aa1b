/*
 * Copies a request's headers into a Ktor headers builder, skipping Accept-Encoding in any letter
 * case; a null header map adds nothing.
 */
package app.http.client

import io.ktor.http.HeadersBuilder

internal class HeaderCopyBlock(private val request: HttpRequest) : (HeadersBuilder) -> Unit {
  override fun invoke(builder: HeadersBuilder) {
    val headers = request.headers ?: return
    headers.forEach { (key, value) ->
      if (!key.equals("Accept-Encoding", true)) {
        builder.append(key, value)
      }
    }
  }
}

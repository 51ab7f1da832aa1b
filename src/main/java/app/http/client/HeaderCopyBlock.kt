package app.http.client

import io.ktor.http.HeadersBuilder

internal class HeaderCopyBlock(private val request: HttpRequest) : (HeadersBuilder) -> Unit {
  override fun invoke(it: HeadersBuilder) {
    val headers = request.headers ?: return
    headers.forEach { (key, value) ->
      if (!key.equals("Accept-Encoding", true)) {
        it.append(key, value)
      }
    }
  }
}

package app.http.client

import cb.K_2

internal class HeaderCopyBlock(private val request: HttpRequest) : (K_2) -> Unit {
  override fun invoke(it: K_2) {
    val headers = request.headers ?: return
    headers.forEach { (key, value) ->
      if (!key.equals("Accept-Encoding", true)) {
        it.e(key, value)
      }
    }
  }
}

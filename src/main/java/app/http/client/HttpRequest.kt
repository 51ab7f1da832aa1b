/*
 * Holds one outgoing request: method, URL, optional text body and headers, and whether redirects
 * are followed.
 */
package app.http.client

data class HttpRequest(
  val method: String,
  val url: String,
  val data: String?,
  val headers: Map<String, String>?,
  val followRedirects: Boolean,
) {
  override fun toString(): String =
    "Request(method=$method, url=$url, data=$data, headers=$headers, followRedirects=$followRedirects)"
}

/*
 * Log text built on demand; it prints the headers of the request sent, not those of the response.
 */
package app.http.client

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request

internal class ResponseHeadersLogMessage(private val response: HttpResponse) : () -> String {
  override fun invoke(): String {
    return "Http.Request[OUT].headers: ${response.request.headers}"
  }
}

/*
 * Builds the response log text on demand from the Ktor response's string form.
 */
package app.http.client

import io.ktor.client.statement.HttpResponse

internal class ResponseLogMessage(private val response: HttpResponse) : () -> String {
  override fun invoke(): String = "Http.Response: $response"
}

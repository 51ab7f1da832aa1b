/*
 * Builds the text for logging an outgoing request only when invoked.
 */
package app.http.client

internal class RequestLogMessage(private val request: HttpRequest) : () -> String {
  override fun invoke(): String = "Http.Request[IN]: $request"
}

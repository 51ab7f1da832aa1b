package app.http.client

import Za.c_2

/**
 * The full response is formatted only when the logger invokes this.
 */
internal class ResponseLogMessage(private val response: c_2) : () -> String {
  override fun invoke(): String = "Http.Response: $response"
}

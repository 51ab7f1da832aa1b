package app.http.client

import Za.c_2

/**
 * Headers are read and formatted only when the logger invokes this.
 */
internal class ResponseHeadersLogMessage(private val response: c_2) : () -> String {
  override fun invoke(): String {
    return "Http.Request[OUT].headers: ${Za.e_2.d(response).a()}"
  }
}

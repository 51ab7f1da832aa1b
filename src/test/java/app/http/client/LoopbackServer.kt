package app.http.client

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A loopback HTTP server for the HTTP tests: every request is recorded; a path of the form
 * /CODE/...?to=LOCATION answers that 3xx with the query's "to" as location, /loop/N redirects to /loop/N+1,
 * any other path answers 200 "ok" with two Set-Cookie headers.
 */
class LoopbackServer : AutoCloseable {
  class Seen(val method: String, val path: String, val headers: Map<String, List<String>>, val body: String) {
    fun header(name: String) = headers.entries.firstOrNull { it.key.equals(name, true) }?.value?.joinToString(",")
  }

  val seen = CopyOnWriteArrayList<Seen>()
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  val base: String get() = "http://127.0.0.1:${server.address.port}"

  init {
    server.createContext("/") { exchange ->
      val path = exchange.requestURI.path
      seen += Seen(exchange.requestMethod, path, exchange.requestHeaders.toMap(), exchange.requestBody.readBytes().decodeToString())
      // Only a path with a query redirects by its code.
      val code = if (exchange.requestURI.query != null || path.startsWith("/loop/")) path.split('/')[1] else ""
      when {
        code == "loop" -> exchange.responseHeaders.add("Location", "/loop/${path.split('/')[2].toInt() + 1}")
        code.matches(Regex("3\\d\\d")) -> exchange.responseHeaders.add("Location", exchange.requestURI.query.removePrefix("to="))
        else -> exchange.responseHeaders.apply { add("Set-Cookie", "n=v"); add("Set-Cookie", "m=w; Path=/p") }
      }
      val status = if (code == "loop") 302 else code.toIntOrNull() ?: 200
      val body = if (status == 200) "ok".toByteArray() else ByteArray(0)
      exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
  }

  override fun close() = server.stop(0)
}

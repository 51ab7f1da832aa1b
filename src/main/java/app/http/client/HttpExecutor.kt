/*
 * Sends HttpRequest values through a Ktor client and follows redirects itself. send runs the first
 * request through execute and, while the answer is a 3xx with a location header, asks
 * redirectRequest for the next request, up to 20 hops. execute builds the Ktor request from
 * method, URL, headers and text body on a copy of the client with redirects off, logging before
 * and after. redirectRequest resolves the location against the old URL and decides the method, the
 * body and which headers survive. The last response is read as a String and wrapped with its
 * status and headers.
 */
package app.http.client

import app.log.Logger
import io.ktor.client.HttpClient
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.appendPathSegments
import io.ktor.http.isAbsolutePath
import io.ktor.http.isRelativePath
import io.ktor.http.protocolWithAuthority
import io.ktor.util.InternalAPI
import io.ktor.util.reflect.typeInfoImpl
import io.ktor.util.toMap
import java.net.HttpURLConnection
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

public object HttpExecutor {
  @OptIn(ExperimentalStdlibApi::class, InternalAPI::class)
  public suspend fun execute(client: HttpClient, request: HttpRequest): io.ktor.client.statement.HttpResponse {
    // The configured copy is closed by use when execute returns, so each call works on its own
    // client.
    val configuredClient = client.config(RequestConfigBlock)
    configuredClient.use {
      Logger.debug(RequestLogMessage(request))
      val httpRequest = HttpRequestBuilder()
      httpRequest.url(request.url)
      // Lower-case methods such as post are upper-cased first so they parse as the standard
      // method.
      httpRequest.method = HttpMethod.parse(request.method.uppercase())
      httpRequest.headers(HeaderCopyBlock(request))
      if (request.data != null) {
        httpRequest.body = request.data
        // The body's type is declared as String so Ktor sends it as plain text.
        val type = typeOf<String>()
        httpRequest.bodyType = typeInfoImpl(type.javaType, String::class, type)
      }
      val response = HttpStatement(httpRequest, configuredClient).execute()
      Logger.debug(ResponseHeadersLogMessage(response))
      Logger.debug(ResponseLogMessage(response))
      return response
    }
  }

  /**
   * Returns null when there is no location; otherwise a new request aimed at the resolved target
   * that keeps followRedirects.
   */
  public fun redirectRequest(request: HttpRequest, status: Int, location: String?): HttpRequest? {
    val loc = location ?: return null

    val sourceUrl = Url(request.url)
    var method = request.method
    var body: String? = request.data

    val builder = URLBuilder(loc)

    // A location starting with // names its own host and borrows only the source scheme.
    if (loc.startsWith("//")) {
      builder.protocol = sourceUrl.protocol
    } else if (builder.isAbsolutePath && loc[0] == '/') {
      builder.protocol = sourceUrl.protocol
      builder.host = sourceUrl.host
      builder.port = sourceUrl.port
    } else if (builder.isRelativePath) {
      builder.protocol = sourceUrl.protocol
      builder.host = sourceUrl.host
      builder.port = sourceUrl.port
      // For a relative location the last source segment is replaced, so location z from source
      // path /x/y yields /x/z; otherwise the location's own path is kept.
      if (sourceUrl.pathSegments.size > 1) {
        val newPathSegments = builder.pathSegments
        builder.pathSegments = sourceUrl.pathSegments.subList(0, sourceUrl.pathSegments.size - 1)
        builder.appendPathSegments(newPathSegments)
      }
    }

    // The source fragment carries over only when the location has none of its own.
    if (builder.fragment.isEmpty() && sourceUrl.fragment.isNotEmpty()) {
      builder.fragment = sourceUrl.fragment
    }

    val stripHeaders = mutableSetOf<String>()

    when (status) {
      // 303, 302 and 301 turn the redirect into a bodiless GET and drop the headers that described
      // the old body; other 3xx codes such as 307 keep method and body.
      HttpURLConnection.HTTP_SEE_OTHER, HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_MOVED_PERM -> {
        stripHeaders += "content-length"
        stripHeaders += "content-type"
        stripHeaders += "transfer-encoding"
        method = "GET"
        body = null
      }
    }

    // The authorization header is dropped when the redirect target differs from the source URL.
    if (request.headers?.keys?.any { it.equals("authorization", ignoreCase = true) } == true) {
      // The comparison uses scheme plus authority, so a change of scheme alone also drops the
      // header.
      if (builder.build().protocolWithAuthority != sourceUrl.protocolWithAuthority) {
        stripHeaders += "authorization"
      } else if (!(sourceUrl.user.isNullOrEmpty() && sourceUrl.password.isNullOrEmpty())) {
        val targetUrl = builder.build()
        if (targetUrl.user.isNullOrEmpty() && targetUrl.password.isNullOrEmpty()) {
          builder.user = sourceUrl.user
          builder.password = sourceUrl.password
        }
      }
    }

    // Names are lowercased before matching, so Content-Type and content-type are both stripped; a
    // null header map becomes empty.
    val headers = request.headers?.filterKeys { key ->
      key.lowercase() !in stripHeaders
    } ?: emptyMap()
    return HttpRequest(method, builder.buildString(), body, headers, request.followRedirects)
  }

  @OptIn(ExperimentalStdlibApi::class)
  public suspend fun send(
    client: HttpClient,
    method: String,
    url: String,
    body: String?,
    headers: Map<String, String>?,
    followRedirects: Boolean,
  ): HttpResponse {
    var currentRequest = HttpRequest(method = method, url = url, data = body, headers = headers, followRedirects = followRedirects)
    var redirectCount = 0
    var response = execute(client, currentRequest)

    // Only 3xx answers with a location header are followed; any other answer, or followRedirects
    // false, ends the loop.
    while (followRedirects && response.status.value in 300..399 && response.headers.contains("location")) {
      val nextRequest = redirectRequest(currentRequest, response.status.value, response.headers.get("location")) ?: break
      redirectCount += 1
      // The 21st redirect is not followed, so at most 20 hops run and the last 3xx response is
      // returned as it is.
      if (redirectCount > 20) {
        break
      }
      currentRequest = nextRequest
      response = execute(client, currentRequest)
    }
    // A body Ktor cannot turn into a String gives a null payload instead of an error.
    val payload = try {
      val type = typeOf<String>()
      response.call.bodyNullable(typeInfoImpl(type.javaType, String::class, type)) as String
    } catch (e: NoTransformationFoundException) {
      null
    }
    val resultHeaders = response.headers.toMap()
    val status = response.status.value

    return HttpResponse(status = status, headers = resultHeaders, data = payload)
  }
}

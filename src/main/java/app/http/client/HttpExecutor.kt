package app.http.client

import app.log.Logger
import cb.T_2
import cb.k0_2
import cb.q0_2
import cb.v0_2
import java.net.HttpURLConnection
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

public object HttpExecutor {
  public suspend fun execute(client: Oa.a_2, request: HttpRequest): Za.c_2 {
    val configuredClient = client.a(RequestConfigBlock)
    // The configured client is closed when this block returns or throws.
    configuredClient.use {
      Logger.debug(RequestLogMessage(request))
      val httpRequest = Ya.c_2()
      Ya.e_2.c(httpRequest, request.url)
      // The method is uppercased first, so "get" and "GET" behave the same.
      httpRequest.n(T_2.b.h(request.method.uppercase()))
      Ya.e_2.a(httpRequest, HeaderCopyBlock(request))
      // A body is attached only when data is present, and it is typed as String.
      if (request.data != null) {
        httpRequest.j(request.data)
        val type = typeOf<String>()
        httpRequest.k(lb.b_2.b(type.javaType, String::class, type))
      }
      val response = Za.g_2(httpRequest, configuredClient).d()
      Logger.debug(ResponseHeadersLogMessage(response))
      Logger.debug(ResponseLogMessage(response))
      return response
    }
  }

  public fun redirectRequest(request: HttpRequest, status: Int, location: String?): HttpRequest? {
    val loc = location ?: return null

    val sourceUrl = q0_2.b(request.url)
    var method = request.method
    var body: String? = request.data

    val builder = q0_2.a(loc)

    // A protocol-relative location such as "//host/x" keeps the source scheme.
    if (loc.startsWith("//")) {
      builder.B(sourceUrl.j())
    } else if (q0_2.f(builder) && loc[0] == '/') {
      builder.B(sourceUrl.j())
      builder.x(sourceUrl.f())
      builder.A(sourceUrl.i())
    } else if (q0_2.g(builder)) {
      builder.B(sourceUrl.j())
      builder.x(sourceUrl.f())
      builder.A(sourceUrl.i())
      // With more than one source segment, all but the last precede the location's segments.
      if (sourceUrl.h().size > 1) {
        val newPathSegments = builder.m()
        builder.z(sourceUrl.h().subList(0, sourceUrl.h().size - 1))
        k0_2.f(builder, newPathSegments, false, 2, null)
      }
    }

    if (builder.i().isEmpty() && sourceUrl.e().isNotEmpty()) {
      builder.w(sourceUrl.e())
    }

    val stripHeaders = mutableSetOf<String>()

    when (status) {
      // 301, 302 and 303 become a body-less GET, so body-describing headers go too.
      HttpURLConnection.HTTP_SEE_OTHER, HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_MOVED_PERM -> {
        stripHeaders += "content-length"
        stripHeaders += "content-type"
        stripHeaders += "transfer-encoding"
        method = "GET"
        body = null
      }
    }

    // The authorization header is dropped when the redirect target differs from the source URL.
    if (request.headers?.get("authorization") != null) {
      if (v0_2.c(builder.b()) != v0_2.c(sourceUrl)) {
        stripHeaders += "authorization"
      } else if (!(sourceUrl.l().isNullOrEmpty() && sourceUrl.g().isNullOrEmpty())) {
        val targetUrl = builder.b()
        if (targetUrl.l().isNullOrEmpty() && targetUrl.g().isNullOrEmpty()) {
          builder.D(sourceUrl.l())
        }
      }
      builder.y(sourceUrl.g())
    }

    // Keys are lowercased before matching, so stripping ignores header case.
    val headers = request.headers?.filterKeys { key ->
      key.lowercase() !in stripHeaders
    } ?: emptyMap()
    return HttpRequest(method, builder.c(), body, headers, request.followRedirects)
  }

  public suspend fun send(
    client: Oa.a_2,
    method: String,
    url: String,
    body: String?,
    headers: Map<String, String>?,
    followRedirects: Boolean,
  ): HttpResponse {
    var currentRequest = HttpRequest(method = method, url = url, data = body, headers = headers, followRedirects = followRedirects)
    var redirectCount = 0
    var response = execute(client, currentRequest)

    // Redirects are followed only for a 3xx status that carries a location header.
    while (followRedirects && response.f().c0() in 300..399 && response.a().contains("location")) {
      // If no next request can be built, the loop ends and the current response is returned.
      val nextRequest = redirectRequest(currentRequest, response.f().c0(), response.a().get("location")) ?: break
      redirectCount += 1
      // At most 20 hops are followed. The response that would be the 21st redirect is returned
      // as-is.
      if (redirectCount > 20) {
        break
      }
      currentRequest = nextRequest
      response = execute(client, currentRequest)
    }
    val payload = try {
      val type = typeOf<String>()
      response.f0().a(lb.b_2.b(type.javaType, String::class, type)) as String
    } catch (e: Pa.c_2) {
      null
    }
    val map = response.a()
    val resultHeaders = gb.A_2.f(map)
    val status = response.f().c0()

    return HttpResponse(status = status, headers = resultHeaders, data = payload)
  }
}

/*
 * Drives HttpExecutor.send against a LoopbackServer over a real OkHttp client, and calls
 * redirectRequest and HttpResponse.toJsonObject directly. send wraps the suspending call in
 * runBlocking, and each test then reads back what the server recorded in server.seen, in arrival
 * order. The tests fix the executor's own redirect loop and its twenty-hop limit. They also fix
 * how a Location resolves against the source URL and which headers and body survive a redirect.
 * Finally they check the JSON header flattening rules and how a CookieSession's cookies are
 * encoded on the way out and stored on the way back.
 */
package app.http.client

import browser.session.CookiePluginInstaller
import browser.session.CookieSession
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpExecutorTest {
  private val server = LoopbackServer()
  private val client = HttpClient(OkHttp)

  /**
   * Both are closed after each test so the server's port and the client's resources do not carry
   * into the next test.
   */
  @After
  fun close() {
    client.close()
    server.close()
  }

  private fun send(method: String, path: String, body: String? = null, headers: Map<String, String>? = null, follow: Boolean = true) =
    runBlocking { HttpExecutor.send(client, method, server.base + path, body, headers, follow) }

  @Test
  fun sendFollowsRedirectsWithItsOwnLoop() {
    val headers = mapOf("Content-Type" to "text/plain", "X-Token" to "t", "Accept-Encoding" to "br")
    // The lowercase "post" is expected to go out as POST, and /301/a redirects to /echo, so two
    // requests are recorded.
    val response = send("post", "/301/a?to=/echo", "payload", headers)
    assertEquals(200, response.status)
    assertEquals("ok", response.data)
    // Both Set-Cookie lines of the final 200 stay separate list entries rather than being joined.
    assertEquals(listOf("n=v", "m=w; Path=/p"), response.headers!!.entries.first { it.key.equals("set-cookie", true) }.value)
    val (first, second) = server.seen
    assertEquals("POST" to "payload", first.method to first.body)
    assertEquals(true, first.header("Content-Type")?.startsWith("text/plain"))
    // 301 turns into a body-less GET without the body headers; other headers stay, Accept-Encoding never goes out as given.
    assertEquals(listOf("GET", "/echo", "", null, "t"), listOf(second.method, second.path, second.body, second.header("Content-Type"), second.header("X-Token")))
    // The header is expected to be present on the first request but without "br" in it.
    assertEquals(false, first.header("Accept-Encoding")?.contains("br"))

    server.seen.clear()
    // 307 keeps method and body; a relative location joins the source directory; "//host" keeps the scheme.
    send("POST", "/307/a/b?to=c", "payload")
    send("GET", "/302?to=//127.0.0.1:${server.base.substringAfterLast(':')}/z")
    // The relative "c" replaces the last segment of /307/a/b, giving /307/a/c, and both hops are
    // counted before the 302 pair.
    assertEquals(listOf("POST /307/a/b", "POST /307/a/c", "GET /302", "GET /z"), server.seen.map { "${it.method} ${it.path}" })
    assertEquals("payload", server.seen[1].body)
  }

  @Test
  fun sendReturnsTheRedirectItselfPastTwentyHopsOrWhenNotFollowing() {
    // /loop/N always points at /loop/N+1, so only the hop limit stops it: /loop/0 through /loop/20
    // make 21 requests, and the last 302, pointing at /loop/21, is returned as is.
    val looped = send("GET", "/loop/0")
    assertEquals(302, looped.status)
    assertEquals(21, server.seen.size)
    assertEquals(listOf("/loop/21"), looped.headers!!.entries.first { it.key.equals("location", true) }.value)

    server.seen.clear()
    val notFollowed = send("GET", "/303?to=/echo", follow = false)
    assertEquals(303, notFollowed.status)
    assertEquals(1, server.seen.size)
  }

  @Test
  fun redirectRequestResolvesLocationsAndDropsAuthorizationAcrossOrigins() {
    // The source carries a query and a fragment. The expectations below show the query is dropped
    // on redirect while the fragment carries over unless the location brings its own.
    val source = HttpRequest("PUT", "http://a.test/x/y?q=1#frag", "d", mapOf("Authorization" to "secret", "X-A" to "1"), true)
    val relative = HttpExecutor.redirectRequest(source, 307, "z")!!
    assertEquals("http://a.test/x/z#frag", relative.url)
    assertEquals(source.headers, relative.headers)
    assertEquals("PUT" to "d", relative.method to relative.data)
    assertEquals("http://a.test/p#own", HttpExecutor.redirectRequest(source, 302, "/p#own")!!.url)
    // The scheme-relative location takes https from the source URL and keeps the source fragment.
    assertEquals("https://b.test/p#frag", HttpExecutor.redirectRequest(source.copy(url = "https://a.test/#frag"), 302, "//b.test/p")!!.url)
    // Moving to another host with 303 drops Authorization and the body, while X-A stays.
    val crossOrigin = HttpExecutor.redirectRequest(source, 303, "http://b.test/p")!!
    assertEquals(mapOf("X-A" to "1"), crossOrigin.headers)
    assertNull(crossOrigin.data)
    // The source's password goes to no other origin.
    val withPassword = source.copy(url = "http://u:pw@a.test/x")
    // Userinfo written in the location is kept, but the source's u:pw is not applied to b.test.
    assertEquals("http://v@b.test/p", HttpExecutor.redirectRequest(withPassword, 302, "http://v@b.test/p")!!.url)
    // A redirect with no location yields null.
    assertNull(HttpExecutor.redirectRequest(source, 302, null))
  }

  @Test
  fun toJsonObjectFollowsTheHeaderRules() {
    val response = HttpResponse(
      201,
      mapOf(
        "Set-Cookie" to listOf("a=1", "b=2"), "Cookie" to listOf("c=3", "d=4"),
        "Content-Type" to listOf("text/html", "text/plain"), "X-Multi" to listOf("1", "2"), "X-None" to emptyList(),
      ),
      null,
    )
    // Expected flattening: Set-Cookie stays an array, Cookie values join with ";", Content-Type
    // keeps only its first value, other multi-valued headers join with ",", and a header with an
    // empty list is left out.
    assertEquals(
      """{"status":201,"headers":{"Set-Cookie":["a=1","b=2"],"Cookie":"c=3;d=4","Content-Type":"text/html","X-Multi":"1,2"},"data":null}""",
      response.toJsonObject().toString(),
    )
  }

  @Test
  fun cookiePluginSendsAndStoresTheSessionsCookies() {
    val stored = mutableListOf<Cookie>()
    val session = object : CookieSession {
      override suspend fun getCookies(url: String) = listOf(
        Cookie("q", "\"a b\"", CookieEncoding.RAW), Cookie("i", "\"a\"b\"", CookieEncoding.RAW),
        Cookie("s", "x;y", CookieEncoding.RAW), Cookie("p", "plain", CookieEncoding.RAW),
      )

      override suspend fun setCookie(cookie: Cookie) {
        stored += cookie
      }
    }
    HttpClient(OkHttp) { install(HttpCookies) { CookiePluginInstaller(session).install(this) } }.use {
      runBlocking { HttpExecutor.send(it, "GET", server.base + "/echo", null, null, true) }
    }
    // Quoted values with no inner quote go out as written. The value with an inner quote loses its
    // outer quotes and has the inner one encoded as %22, and a semicolon becomes %3B.
    assertEquals("q=\"a b\"; i=a%22b; s=x%3By; p=plain", server.seen.single().header("Cookie"))
    val host = server.base.removePrefix("http://")
    // Stored cookies take the request host, port included as server.base gives it, as domain, and
    // path "/" unless the Set-Cookie line names one.
    assertEquals(listOf("n=v;$host;/", "m=w;$host;/p"), stored.map { "${it.name}=${it.value};${it.domain};${it.path}" })
  }
}

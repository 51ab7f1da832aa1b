/*
 * Lists what bridge commands do with their page: clearing state, registering and reading pages,
 * cookies, HTTP requests and navigation. Navigation and page opening return deferred results
 * instead of suspending, so the caller chooses when to await.
 */
package app.browser

import app.cookie.Cookie
import app.http.client.HttpResponse
import app.page.Page
import kotlinx.coroutines.Deferred

/**
 * What the bridge commands do with the page they were sent from.
 */
interface Browser {
    suspend fun clearState()

    suspend fun dispose()

    suspend fun register(name: String, page: Page)

    suspend fun readPage(): String?

    suspend fun resolve(url: String)

    suspend fun setCookie(cookie: Cookie)

    suspend fun sendRequest(method: String, url: String, data: String?, headers: Map<String, String>?, redirect: Boolean): HttpResponse

    fun navigate(url: String, headers: Map<String, String>): Deferred<String?>

    fun openAsync(url: String): Deferred<Page>
}

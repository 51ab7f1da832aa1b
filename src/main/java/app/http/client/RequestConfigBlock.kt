package app.http.client

import io.ktor.client.HttpClientConfig

/**
 * Stateless singleton, so one instance serves every request executed.
 */
internal object RequestConfigBlock : (HttpClientConfig<*>) -> Unit {
  override fun invoke(config: HttpClientConfig<*>) {
    // The executor follows redirects itself, so Ktor must hand every 3xx back.
    config.followRedirects = false
  }
}

package app.http.client

internal object HttpHeaderDefaults {
  /**
   * Lower-case names of the headers that keep only their first value when several arrive.
   */
  val SINGLE_VALUE_HEADERS: Set<String> = setOf(
    "age", "authorization", "content-length", "content-type", "etag", "expires", "from", "host",
    "if-modified-since", "if-unmodified-since", "last-modified", "location", "max-forwards",
    "proxy-authorization", "referer", "retry-after", "server", "user-agent",
  )
}

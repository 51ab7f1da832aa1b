package app.cookie

import io.ktor.util.date.GMTDate

typealias Cookie = io.ktor.http.Cookie

/**
 * An expiry given in seconds since the epoch.
 */
fun Long.cookieExpiry(): GMTDate = GMTDate(this * 1000)

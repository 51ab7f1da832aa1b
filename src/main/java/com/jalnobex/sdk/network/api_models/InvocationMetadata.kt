/*
 * Request, user and referral ids and the timestamp string are required; only the tax year may be
 * null, and it defaults to null.
 */
package com.jalnobex.sdk.network.api_models

data class InvocationMetadata(
    val requestId: String,
    val userId: String,
    val referralId: String,
    val responseTimestamp: String,
    val taxYear: Int? = null
)

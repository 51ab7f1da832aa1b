package com.jalnobex.sdk.network.api_models

/**
 * Keeps the SDK status code and the HTTP code side by side.
 */
data class OperationStatus(
    val code: OperationStatusCode,
    val httpCode: Int,
    /**
     * A human readable message which is helpful for debugging the issue
     */
    val message: String?,
)

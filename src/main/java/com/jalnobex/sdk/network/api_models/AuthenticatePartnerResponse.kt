/*
 * Pairs an overridden status with a token and a user hash, either of which may be null.
 */
package com.jalnobex.sdk.network.api_models

data class AuthenticatePartnerResponse(
    override val status: OperationStatus,
    val token: String?,
    val userHash: String?
) : NetworkResponse

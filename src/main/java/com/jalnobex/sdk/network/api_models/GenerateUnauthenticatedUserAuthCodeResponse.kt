/*
 * Pairs an overridden status with a user auth code that may be null.
 */
package com.jalnobex.sdk.network.api_models

data class GenerateUnauthenticatedUserAuthCodeResponse(
    override val status: OperationStatus,
    val userAuthCode: String?
) : NetworkResponse

/*
 * Holds an overridden status and a non-null user auth code, declared var so it can be reassigned.
 */
package com.jalnobex.sdk.network.api_models

data class EnrichUserAuthCodeResponse(
    override val status: OperationStatus,
    var userAuthCode: String
) : NetworkResponse

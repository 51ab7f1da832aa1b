/*
 * Combines an overridden status, required invocation metadata and a hash that may be null.
 */
package com.jalnobex.sdk.network.api_models

data class GeneratePartnerUserHashResponse(
    override val status: OperationStatus,
    val responseMetadata: InvocationMetadata,
    val hash: String?
) : NetworkResponse

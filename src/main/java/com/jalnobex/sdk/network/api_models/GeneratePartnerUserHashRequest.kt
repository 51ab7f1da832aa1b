/*
 * Holds one value, a required, non-null application identifier.
 */
package com.jalnobex.sdk.network.api_models

data class GeneratePartnerUserHashRequest(
    val applicationIdentifier: String
)

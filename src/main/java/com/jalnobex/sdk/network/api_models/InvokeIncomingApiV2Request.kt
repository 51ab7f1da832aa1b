package com.jalnobex.sdk.network.api_models

import com.google.gson.k_2

/**
 * Carries only userData, with no applicationType, unlike InvokeIncomingApiRequest.
 */
data class InvokeIncomingApiV2Request(
    val userData: k_2,
)

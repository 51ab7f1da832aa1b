package com.jalnobex.sdk.network.api_models

import com.google.gson.k_2

/**
 * Request body pairing an application type with its k_2 message body.
 */
data class InvokeIncomingApiRequest(
    val applicationType: String,
    val messageBodyJson: k_2,
)

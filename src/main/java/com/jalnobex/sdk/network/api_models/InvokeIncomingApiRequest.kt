package com.jalnobex.sdk.network.api_models

import com.google.gson.JsonObject

/**
 * Request body pairing an application type with its JsonObject message body.
 */
data class InvokeIncomingApiRequest(
    val applicationType: String,
    val messageBodyJson: JsonObject,
)

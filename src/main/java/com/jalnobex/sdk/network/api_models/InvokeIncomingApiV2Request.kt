/*
 * Wraps a single user data JsonObject as the whole request body.
 */
package com.jalnobex.sdk.network.api_models

import com.google.gson.JsonObject

data class InvokeIncomingApiV2Request(
    val userData: JsonObject,
)

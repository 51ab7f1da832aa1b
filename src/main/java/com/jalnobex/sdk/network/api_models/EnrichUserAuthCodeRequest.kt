/*
 * Pairs a user auth code with a device id; both are required and non-null.
 */
package com.jalnobex.sdk.network.api_models

data class EnrichUserAuthCodeRequest(val userAuthCode: String, val deviceId: String)

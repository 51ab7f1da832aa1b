/*
 * Its only field, the device id, defaults to null, so the request can be built with no arguments.
 */
package com.jalnobex.sdk.network.api_models

data class InvalidateUserRequest(val deviceId: String? = null)

/*
 * Holds optional identifiers and an auth code, plus user properties that must always be present,
 * for logging SDK initialization.
 */
package com.jalnobex.sdk.network.api_models

data class LogSDKInitRequest(
	val userId: String?,
	val taxYear: Int?,
	val partnerId: String?,
	val deviceId: String?,
	val userAuthCode: String?,
	val userProperties: AnalyticsEventUserProperties,
)

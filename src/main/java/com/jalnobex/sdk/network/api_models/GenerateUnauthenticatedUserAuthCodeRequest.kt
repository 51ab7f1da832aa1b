/*
 * Only the partner user identifier is optional, defaulting to null; the email, application name,
 * partner id, tax year and device id are required.
 */
package com.jalnobex.sdk.network.api_models

data class GenerateUnauthenticatedUserAuthCodeRequest(
    val userEmail: String,
    val applicationName: String,
    val partnerId: String,
    val taxYear: Int,
    val partnerUserIdentifier: String? = null,
    val deviceId: String,
)

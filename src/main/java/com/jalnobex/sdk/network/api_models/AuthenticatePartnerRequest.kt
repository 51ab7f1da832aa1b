/*
 * Only the referral id, application identifier and device id are optional, defaulting to null; the
 * tax year and partner credentials are required.
 */
package com.jalnobex.sdk.network.api_models

data class AuthenticatePartnerRequest(
    val taxYear: Int,
    val partnerId : String,
    val partnerSecret : String,
    val applicationType: String,
    val userId: String,
    val referralId: String? = null,
    val applicationIdentifier: String? = null,
    val deviceId: String? = null
)

/*
 * Groups SDK, platform, OS, device, language and timezone details with a device id; every field is
 * a required, non-null String.
 */
package com.jalnobex.sdk.network.api_models

data class AnalyticsEventUserProperties(
    val sdkVersion: String,
    val platform: String,
    val osVersion: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val language: String,
    val timezone: String,
    val deviceId: String
)

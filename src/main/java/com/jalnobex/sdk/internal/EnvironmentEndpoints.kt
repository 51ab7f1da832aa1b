/*
 * Maps each SDK environment type to two base URLs, an API URL and a public URL. Both are computed
 * on every read from the stored environment type rather than stored.
 */
package com.jalnobex.sdk.internal

import com.jalnobex.sdk.environment.SDKEnvironmentType
import java.io.Serializable

/**
 * Only the environment type is serialized, since both URLs are getters without backing fields and
 * are rebuilt from it.
 */
class EnvironmentEndpoints internal constructor(val environmentType: SDKEnvironmentType) :
    Serializable {
    val apiUrl: String
        get() {
            // The when has no else branch, so a new environment type stops compilation until both
            // getters handle it.
            return when (environmentType) {
                SDKEnvironmentType.SANDBOX -> {
                    "https://api-sandbox.vendor.example"
                }
                SDKEnvironmentType.STG -> {
                    "https://api-stg.vendor.example"
                }
                SDKEnvironmentType.PROD -> {
                    "https://api.vendor.example"
                }
                // LOCAL uses plain HTTP on port 8081, with the same address for both the API and
                // public URLs; the april.sdk.localUrl setting points it at another machine.
                SDKEnvironmentType.LOCAL -> {
                    System.getProperty("april.sdk.localUrl") ?: "http://10.0.2.2:8081"
                }
                // DEV and PLAYGROUND share one API host, but publicUrl gives them different public
                // hosts.
                SDKEnvironmentType.DEV, SDKEnvironmentType.PLAYGROUND -> {
                    "https://api-dev.vendor.example"
                }
            }
        }
    val publicUrl: String
        get() {
            return when (environmentType) {
                SDKEnvironmentType.SANDBOX -> {
                    "https://public-sandbox.vendor.example"
                }
                SDKEnvironmentType.STG -> {
                    "https://public-stg.vendor.example"
                }
                SDKEnvironmentType.PROD -> {
                    "https://public.vendor.example"
                }
                SDKEnvironmentType.LOCAL -> {
                    // The same system property is read as in apiUrl, so for LOCAL both getters
                    // agree. It is re-read on each access, so a changed property applies on the
                    // next read.
                    System.getProperty("april.sdk.localUrl") ?: "http://10.0.2.2:8081"
                }
                SDKEnvironmentType.DEV -> {
                    "https://public-dev.vendor.example"
                }
                SDKEnvironmentType.PLAYGROUND -> {
                    "https://public-playground.vendor.example"
                }
            }
        }
}

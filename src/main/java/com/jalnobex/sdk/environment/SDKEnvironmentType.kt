package com.jalnobex.sdk.environment

import java.io.Serializable

/**
 * Set of environments supported by the SDK.
 * Determines which backend and UI will be used by the library.
 *
 * @property environmentPrefix is a short name for the targeted environment (e.g. 'dev' for a Development environment).
 *
 */
enum class SDKEnvironmentType(val environmentPrefix: String): Serializable {
    /**
     * The class is Serializable so a value can go into a Bundle or Intent extra. Each constant
     * needs a branch in every `when` over this type that has no else.
     */
    DEV(environmentPrefix = "dev"),
    STG(environmentPrefix = "stg"),
    SANDBOX(environmentPrefix = "sandbox"),
    PROD(environmentPrefix = "prod"),
    LOCAL(environmentPrefix = "local"),
    PLAYGROUND(environmentPrefix = "playground");
}

/*
 * Validates the SDK start-up settings against one of three initialization modes, then fixes the
 * environment the SDK targets. The mode is picked by whether partnerSecret is non-null, else
 * whether authToken is non-null, else neither. The init block runs that mode's require checks,
 * each failing with IllegalArgumentException. It then calls resolveEnvironmentType, which must run
 * last because environmentType is lateinit and is only assigned there. userHash is declared
 * outside the constructor, so data-class equals, hashCode and copy ignore it.
 */
package com.jalnobex.sdk.initialization

import android.util.Patterns
import com.jalnobex.sdk.environment.SDKEnvironmentType
import java.io.Serializable

data class ApplicationContext(
    val taxYear: Int? = null,
    val applicationIdentifier: String? = null,
    val applicationType: String? = null,
    val applicationName: String? = null,
    val partnerId: String? = null,
    val userId: String? = null,
    val authToken: String? = null,
    val partnerUserId: String? = null,
    val sdkEnvironment: SDKEnvironmentType? = null,
    val partnerSecret: String? = null,
    val exitOnError: Boolean = true
) : Serializable {
    /**
     * Reading this before resolveEnvironmentType assigns it throws
     * UninitializedPropertyAccessException. A constructed instance always has it set, because init
     * either assigns it or throws.
     */
    lateinit var environmentType: SDKEnvironmentType
    // Set from the authorize response in the partnerSecret mode.
    var userHash: String? = null

    companion object {
        /**
         * The whole string must match Android's EMAIL_ADDRESS pattern. Callers first require the
         * value to be non-empty, so the smart cast to String holds.
         */
        private fun isValidEmail(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }

    init {
        // Applying rules based on the initialization method

        if (partnerSecret != null) {
            // Initialization via partnerSecret

            require(authToken == null) { "You must provide either partnerSecret or authToken, not both" }
            require(!partnerId.isNullOrEmpty()) { "partnerId must not be empty when partnerSecret is provided" }
            require(!applicationIdentifier.isNullOrEmpty()) { "applicationIdentifier must not be empty when partnerSecret is provided" }
            require(!applicationType.isNullOrEmpty()) { "applicationType must not be empty when partnerSecret is provided" }
            require(!userId.isNullOrEmpty()) { "userId must not be empty when partnerSecret is provided" }
            // The earlier isNullOrEmpty check lets userId smart-cast to a non-null String here.
            require(isValidEmail(userId)) { "The provided userId ($userId) is not a valid email address." }
            require(taxYear != null) { "taxYear must be empty when partnerSecret is provided" }
            require(applicationName == null) { "applicationName is not allowed with this initialization method. " +
                    "Please remove it, and use 'applicationIdentifier' & 'applicationType' instead" }

        } else if (authToken != null) {
            // Initialization via authToken

            require(
                partnerId == null && applicationIdentifier == null &&
                        applicationType == null && applicationName == null &&
                        userId == null && taxYear == null
            ) { "When authToken is provided, partnerId, applicationIdentifier, applicationType, applicationName, userId, and taxYear are not allowed" }

            // This mode has no secret prefix to derive the environment from, so the environment
            // must be given explicitly.
            require(sdkEnvironment != null) { "sdkEnvironment must be provided with authToken" }

        } else {
            // Initialization without partnerSecret or authToken, using applicationName

            require(!partnerId.isNullOrEmpty()) { "partnerId must not be empty" }
            require(!applicationName.isNullOrEmpty()) { "applicationName must not be empty" }
            // The comparison is case-insensitive, so "Filing" or "FILING" both pass.
            require(applicationName.lowercase() == "filing") {
                "Invalid applicationName. This initialization method only supports 'filing' as the applicationName."
            }
            require(!userId.isNullOrEmpty()) { "userId must not be empty" }
            require(isValidEmail(userId)) { "The provided userId ($userId) is not a valid email address." }
            // Because both non-secret branches require this, the elvis throw in
            // resolveEnvironmentType is not reached during init.
            require(sdkEnvironment != null) { "sdkEnvironment must be provided" }
            require(applicationIdentifier == null && applicationType == null) {
                "applicationIdentifier & applicationType are not allowed with this initialization method. Please remove them and use 'applicationName' instead"
            }
        }

        this.resolveEnvironmentType()
    }

    fun resolveEnvironmentType() {
        if (partnerSecret != null) {
            // The split is on every underscore. For example, "sandbox_abc" gives two parts and
            // passes. "sandbox_a_b" gives three parts and fails, and a secret with no underscore
            // gives one part and fails.
            val split = partnerSecret.split('_')
            require(split.size == 2) { "partnerSecret must have an environment prefix, e.g: `sandbox_`" }

            val envType = split[0]

            // A matching environmentPrefix only confirms the prefix is known. The constant is then
            // looked up by the upper-cased prefix through valueOf, which throws
            // IllegalArgumentException if no constant has that name.
            for (environmentType in SDKEnvironmentType.values()) {
                if (environmentType.environmentPrefix == envType) {
                    this.environmentType = SDKEnvironmentType.valueOf(split[0].uppercase())
                    return
                }
            }

            // Reached when no constant's environmentPrefix equals the prefix.
            throw IllegalArgumentException(String.format("Illegal environment prefix: `%s`", split[0]))

        } else {
            environmentType =
                this.sdkEnvironment ?: throw IllegalArgumentException("Either partnerSecret or sdkEnvironment must be provided")
        }
    }
}

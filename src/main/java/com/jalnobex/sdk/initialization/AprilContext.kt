/*
 * Bundles ApplicationContext and branding into the serializable object handed to the SDK activity.
 * It computes read-only values once in init. In authToken mode the token is parsed as a JWT, and
 * application_name and partner_name are read from its user claim object. init also builds the
 * endpoint set from the already resolved environmentType and decides whether filing is allowed.
 */
package com.jalnobex.sdk.initialization

import com.auth0.android.jwt.JWT
import com.jalnobex.sdk.internal.EnvironmentEndpoints
import com.google.gson.JsonObject
import java.io.Serializable

data class AprilContext(
    val applicationContext: ApplicationContext,
    val brandCustomization: BrandCustomization,
    val userData: String? = null,
    val challengeUser: String? = null,
    val challengePassword: String? = null
) : Serializable {
    val applicationName: String?
    val partnerName: String?
    val sdkConfig: EnvironmentEndpoints
    val hasAuthToken: Boolean
    val filingAllowed: Boolean

    init {
        // userData is rejected only in the applicationName mode, where neither authToken nor
        // partnerSecret is set.
        require(
            !(applicationContext.authToken == null && applicationContext.partnerSecret == null && (userData != null))
        ) { "User data is not allowed with this initialization context" }
        var applicationName: String? = null
        var partnerName: String? = null
        if (applicationContext.authToken != null) {
            val jwt = JWT(applicationContext.authToken)
            val user: JsonObject? = jwt.getClaim("user").asObject(JsonObject::class.java)
            // If the user claim is absent, or a field is missing or JSON null, the matching name
            // stays null.
            if (user != null) {
                val applicationNameElement = user["application_name"]
                if (applicationNameElement != null && !applicationNameElement.isJsonNull
                ) {
                    applicationName = applicationNameElement.asString
                }
            }
            if (user != null) {
                val partnerNameElement = user["partner_name"]
                if (partnerNameElement != null && !partnerNameElement.isJsonNull
                ) {
                    partnerName = partnerNameElement.asString
                }
            }
        }
        this.applicationName = applicationName
        this.partnerName = partnerName
        // This depends on ApplicationContext's init having already assigned environmentType.
        this.sdkConfig = EnvironmentEndpoints(applicationContext.environmentType)
        this.hasAuthToken = applicationContext.authToken != null
        // Any non-empty authToken gives true. With no secret, an applicationName of "filing" also
        // gives true. In partnerSecret mode the result is false, because a non-empty secret fails
        // the second test.
        this.filingAllowed = if (!applicationContext.authToken.isNullOrEmpty() ||
            (applicationContext.partnerSecret.isNullOrEmpty() && isFilingApplication)
        ) {
            true
        } else {
            false
        }
    }

    val isFilingApplication: Boolean
        get() {
            // Computed on every access. applicationType takes precedence over applicationName, and
            // a missing value becomes "". The test is a substring match, so "tax-filing" counts as
            // filing.
            val appType = applicationContext.applicationType?.lowercase() ?: applicationContext.applicationName?.lowercase() ?: ""
            return appType.contains("filing")
        }
}

package com.jalnobex.sdk.internal

import android.content.Context
import android.content.SharedPreferences
import android.webkit.CookieManager
import com.jalnobex.sdk.initialization.AprilContext
import com.jalnobex.sdk.internal.Md5Util.md5Hex

/**
 * Session identity values are stored only as MD5 hex digests under "prefApril" keys, so every
 * comparison here is digest against digest.
 */
object SessionPrefs {

    /**
     * Initializes the preferences for a new session and clears all cookies and local storage preferences used for maintaining session if the
     * user info has changed from what was there before
     */
    fun syncSession(
        context: Context,
        aprilContext: AprilContext,
        userId: String?,
        applicationType: String?
    ): Boolean {
        // get preferences used to store setting locally
        val prefs = context.getSharedPreferences("prefApril", Context.MODE_PRIVATE)
        // Starts false, so a path that finds nothing stored and nothing different reports no
        // change.
        var hasChanged = false
        // If this is a re-login with cached token, all we need to do is compare setting and clear if any change
        if (aprilContext.hasAuthToken) {
            var hashedUserId: String? = null
            var hashedApplicationType: String? = null
            if (userId != null) {
                hashedUserId = md5Hex(userId)
                // A missing key yields null rather than "", so a first login with a cached token
                // never counts as a change and never clears cookies.
                val currentUserId = if (prefs.contains("prefAprilUser")) {
                    prefs.getString("prefAprilUser", "")
                } else {
                    null
                }

                // Check if stored value and last used user id value has changed.
                hasChanged = if (currentUserId != null && currentUserId != hashedUserId) {
                    true
                } else {
                    hasChanged
                }
            }

            if (applicationType != null) {
                hashedApplicationType = md5Hex(applicationType)
                val currentApplicationType = if (prefs.contains("prefAprilApplicationType")) {
                    prefs.getString("prefAprilApplicationType", "")
                } else {
                    null
                }

                // Check if stored value and last used application type value has changed.
                hasChanged = if (currentApplicationType != null && currentApplicationType != hashedApplicationType) {
                    true
                } else {
                    hasChanged
                }
            }

            // Clearing must come before saving, because clearSession removes every session key; in
            // the other order the values just saved would be dropped.
            if (hasChanged) {
                clearSession(context)
            }
            // saveSession skips null arguments, so a value not supplied here leaves its stored
            // entry untouched.
            saveSession(prefs, userId = hashedUserId, applicationType = hashedApplicationType)
        } else {
            // No cached token: compare the login data with the saved values to check
            // if cookies and local storage preferences need to be cleared out.
            val contextUserId = aprilContext.applicationContext.userId!!
            val contextPartnerId = aprilContext.applicationContext.partnerId!!
            val contextEnvironmentType = aprilContext.applicationContext.environmentType.name

            val hashedUserId = md5Hex(contextUserId)
            val hashedPartnerId = md5Hex(contextPartnerId)
            val hashedEnvironmentType = md5Hex(contextEnvironmentType)
            var hashedApplicationName: String? = null
            var hashedApplicationType: String? = null
            var hashedApplicationId: String? = null
            // With filing allowed the session is keyed by application name, otherwise by application type and ID
            if (aprilContext.filingAllowed) {
                hashedApplicationName = md5Hex(aprilContext.applicationContext.applicationName!!)
                hasChanged = hasChanged(
                    prefs,
                    hashedUserId,
                    hashedPartnerId,
                    hashedEnvironmentType,
                    hashedApplicationName,
                    context = context
                )
                saveSession(
                    prefs,
                    hashedUserId,
                    hashedPartnerId,
                    hashedEnvironmentType,
                    applicationName = hashedApplicationName,
                )
            } else {
                hashedApplicationType = md5Hex(aprilContext.applicationContext.applicationType!!)
                hashedApplicationId = md5Hex(aprilContext.applicationContext.applicationIdentifier!!)
                hasChanged = hasChanged(
                    prefs,
                    hashedUserId,
                    hashedPartnerId,
                    hashedEnvironmentType,
                    applicationType = hashedApplicationType,
                    applicationId = hashedApplicationId,
                    context = context
                )
                saveSession(
                    prefs,
                    hashedUserId,
                    hashedPartnerId,
                    hashedEnvironmentType,
                    hashedApplicationType,
                    hashedApplicationId,
                )
            }
        }
        return hasChanged
    }

    /**
     * Compares user, partner, environment, application type, application ID, application name with pre-saved value and if any of this value has changed,
     * then all cookies and local storage preferences used for maintaining session will be cleared
     */
    private fun hasChanged(
        prefs: SharedPreferences,
        userId: String?,
        partnerId: String?,
        environment: String?,
        applicationName: String? = null,
        applicationType: String? = null,
        applicationId: String? = null,
        context: Context
    ): Boolean {
        // Missing keys read as "", which never equals an MD5 hex digest, so the first run without
        // a cached token always counts as changed and clears the session.
        var hasChanged = false
        // read current saved value
        val currentUserId = prefs.getString("prefAprilUser", "")
        val currentPartnerId = prefs.getString("prefAprilPid", "")
        val currentEnvironment = prefs.getString("prefAprilEnv", "")
        val currentApplicationName = prefs.getString(
            "prefAprilApplicationName",
            ""
        )
        val currentApplicationType = prefs.getString(
            "prefAprilApplicationType",
            ""
        )
        val currentApplicationId = prefs.getString(
            "prefAprilApplicationId",
            ""
        )
        // Track if user supplied information has changed when compared to what is stored
        val isApplicationNameChanged =
            applicationName != null && currentApplicationName != applicationName
        val isApplicationTypeChanged =
            applicationType != null && currentApplicationType != applicationType
        val isApplicationIdDiff = applicationId != null && currentApplicationId != applicationId

        // If information has changed reset all cookies / preferences
        if (isApplicationNameChanged || isApplicationTypeChanged || isApplicationIdDiff ||
            (currentUserId != userId || currentPartnerId != partnerId || currentEnvironment != environment)
        ) {
            clearSession(context)
            hasChanged = true
        }
        return hasChanged
    }

    /**
     * This saves the session in SharedPreferences with the user info passed
     */
    private fun saveSession(
        prefs: SharedPreferences,
        userId: String? = null,
        partnerId: String? = null,
        environment: String? = null,
        applicationType: String? = null,
        applicationId: String? = null,
        applicationName: String? = null
    ) {
        // set preferences for id of last user, partnerId of last user, environment of last user, application id and application name
        // so they can be compared to current
        val editor = prefs.edit()
        if (userId != null) {
            editor.putString("prefAprilUser", userId)
        }
        if (partnerId != null) {
            editor.putString("prefAprilPid", partnerId)
        }
        if (environment != null) {
            editor.putString("prefAprilEnv", environment)
        }
        if (applicationType != null) {
            editor.putString("prefAprilApplicationType", applicationType)
        }
        if (applicationId != null) {
            editor.putString("prefAprilApplicationId", applicationId)
        }
        if (applicationName != null) {
            editor.putString("prefAprilApplicationName", applicationName)
        }
        // apply() writes to disk asynchronously; later reads through these preferences see the new
        // values at once.
        editor.apply()
    }

    /**
     * This clears the current session by blanking the session cookies and removing the saved session preferences
     */
    private fun clearSession(context: Context) {
        // Blank the session cookies
        CookieManager.getInstance().setCookie(".vendor.example", "_a_t=")
        CookieManager.getInstance().setCookie(".vendor.example", "_r_t=")
        CookieManager.getInstance().setCookie(".vendor.example", "_d_t=")
        CookieManager.getInstance().setCookie(".vendor.example", "_a_d_i=")
        CookieManager.getInstance().setCookie("https://10.0.2.2", "_a_t=")
        CookieManager.getInstance().setCookie("https://10.0.2.2", "_r_t=")
        CookieManager.getInstance().setCookie("https://10.0.2.2", "_d_t=")
        CookieManager.getInstance().setCookie("https://10.0.2.2", "_a_d_i=")

        // remove preferences
        val prefs = context.getSharedPreferences("prefApril", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // All six keys are removed, not only those of the current scheme, so the next comparison
        // starts from an empty store.
        editor.remove("prefAprilUser")
        editor.remove("prefAprilPid")
        editor.remove("prefAprilEnv")
        editor.remove("prefAprilApplicationType")
        editor.remove("prefAprilApplicationId")
        editor.remove("prefAprilApplicationName")
        editor.apply()
    }
}

/*
 * Authenticates the activity when no user auth code is available and passes the outcome to
 * handleAuthResponse. A set partnerSecret selects a partner-authentication request; otherwise an
 * unauthenticated auth-code request runs, allowed only for filing applications. Both branches read
 * the result the same way: an OK body status succeeds, a body with another status or a missing
 * body is logged and sent to AprilApplication.errorCallback, and a ConnectException becomes a
 * failure. Any other exception from execute() leaves the function without calling
 * handleAuthResponse.
 */
package com.jalnobex.sdk.internal

import android.util.Log
import com.jalnobex.sdk.AprilActivity
import com.jalnobex.sdk.initialization.AprilApplication
import com.jalnobex.sdk.internal.Md5Util.md5Hex
import com.jalnobex.sdk.network.api_models.AuthenticatePartnerRequest
import com.jalnobex.sdk.network.api_models.GenerateUnauthenticatedUserAuthCodeRequest
import com.jalnobex.sdk.network.api_models.OperationStatus
import com.jalnobex.sdk.network.api_models.OperationStatusCode
import java.net.ConnectException

internal suspend fun AprilActivity.initSettingsFallback(androidDeviceId: String) {
    var result: Pair<Boolean, String?>
    // The client is built without a token here, whereas initSettings needs one; on the partner
    // path a token is obtained from the response.
    apiHelper = SdkInitClient(aprilContext, androidDeviceId, null)
    // A present partnerSecret selects partner authentication. Otherwise the unauthenticated
    // auth-code path runs, and require() allows it only for filing applications, throwing
    // IllegalArgumentException otherwise.
    if (aprilContext.applicationContext.partnerSecret != null) {
        apiHelper.apply {
            // The try is an expression, so whichever branch finishes yields the Pair; only
            // ConnectException is caught.
            result = try {
                // The non-null assertions on taxYear, partnerId, partnerSecret, applicationType
                // and userId throw NullPointerException before any request when one is unset, and
                // that exception is not caught below. The last field hashes userId and deviceId
                // joined by an underscore, so userId "u1" with deviceId "d9" hashes the text
                // "u1_d9".
                val response = this.getApi()
                    .authenticatePartner(
                        AuthenticatePartnerRequest(
                            applicationContext.taxYear!!,
                            applicationContext.partnerId!!,
                            applicationContext.partnerSecret!!,
                            applicationContext.applicationType!!,
                            applicationContext.userId!!,
                            applicationContext.partnerUserId,
                            applicationContext.applicationIdentifier,
                            md5Hex("${applicationContext.userId}_$deviceId")
                        )
                    )
                    .execute()
                if (response.isSuccessful && response.body()?.status?.code == OperationStatusCode.OK) {
                    // The token and userHash are stored only on success, while handleAuthResponse
                    // receives the userHash rather than the token.
                    authToken = response.body()!!.token
                    applicationContext.userHash = response.body()!!.userHash
                    Pair(true, response.body()!!.userHash)
                } else {
                    // Retrofit's body() is null for a non-2xx reply, so HTTP errors reach the else
                    // branch and only a 2xx reply with a non-OK status reports the server's own
                    // code and message.
                    val networkResp = response.body()
                    if (networkResp != null) {
                        Log.e("April", networkResp.status.message ?: "")
                        AprilApplication.errorCallback?.invoke(OperationStatus(networkResp.status.code, networkResp.status.httpCode, networkResp.status.message ?: ""))
                    } else {
                        Log.e("April", response.message() ?: "")
                        // A 403 without a body reports the region notice instead of the HTTP
                        // reason phrase.
                        val message = if (!response.isSuccessful && response.raw().code == 403) "We currently do not support access from outside of the United States. We apologize for any inconvenience." else response.message() ?: ""
                        AprilApplication.errorCallback?.invoke(OperationStatus(OperationStatusCode.INTERNAL_ERROR, response.code(), message))
                    }
                    // For an HTTP error this is null because there is no body; for a 2xx reply
                    // with a non-OK status it is the server's message.
                    Pair(false, response.body()?.status?.message)
                }
            } catch (ex: ConnectException) {
                Log.e("April", "exception = ${ex.message}")
                // Reported with httpCode 500 even though no HTTP response was received.
                AprilApplication.errorCallback?.invoke(OperationStatus(OperationStatusCode.INTERNAL_ERROR, 500, ex.message ?: ""))
                // The exception message may itself be null, so the failure Pair can carry no text.
                Pair(false, ex.message)
            }
        }
    } else {
        require(aprilContext.isFilingApplication) { "Invalid application context. You must provide either 'partnerSecret' or JWT value, or ensure you are initializing the correct `Filing` application type" }

        apiHelper.apply {
            result = try {
                // userId, applicationName and partnerId must be set or a NullPointerException is
                // thrown; an unset taxYear is sent as 2023, and deviceId is sent as is rather than
                // hashed.
                val response = this.getApi().generateUnauthenticatedUserAuthCode(
                    GenerateUnauthenticatedUserAuthCodeRequest(
                        applicationContext.userId!!,
                        applicationContext.applicationName!!,
                        applicationContext.partnerId!!,
                        applicationContext.taxYear ?: 2023,
                        applicationContext.partnerUserId,
                        deviceId,
                    )
                ).execute()
                if (response.isSuccessful && response.body()?.status?.code == OperationStatusCode.OK) {
                    // Unlike the partner path, nothing is stored on success; only the returned
                    // auth code, possibly null, is passed on.
                    Pair(true, response.body()!!.userAuthCode)
                } else {
                    val networkResp = response.body()
                    if (networkResp != null) {
                        Log.e("April", networkResp.status.message ?: "")
                        AprilApplication.errorCallback?.invoke(OperationStatus(networkResp.status.code, networkResp.status.httpCode, networkResp.status.message ?: ""))
                    } else {
                        Log.e("April", response.message() ?: "")
                        val message = if (!response.isSuccessful && response.raw().code == 403) "We currently do not support access from outside of the United States. We apologize for any inconvenience." else response.message() ?: ""
                        AprilApplication.errorCallback?.invoke(OperationStatus(OperationStatusCode.INTERNAL_ERROR, response.code(), message))
                    }
                    Pair(false, response.body()?.status?.message)
                }
            } catch (ex: ConnectException) {
                Log.e("April", "exception = ${ex.message}")
                AprilApplication.errorCallback?.invoke(OperationStatus(OperationStatusCode.INTERNAL_ERROR, 500, ex.message ?: ""))
                Pair(false, ex.message)
            }
        }
    }
    // On failure, second carries the error message, unlike initSettings, which passes
    // null.
    handleAuthResponse(result)
}

/*
 * Exchanges a user auth code with the server through a newly built SdkInitClient, then passes the
 * outcome to handleAuthResponse, which starts session setup. When the response is successful with
 * an OK status, the returned code is used, or the input code if the server returns none. Any other
 * response is logged, reported through the error callback if one is set, and turned into a failure
 * result.
 */
package com.jalnobex.sdk.internal

import android.util.Log
import com.jalnobex.sdk.AprilActivity
import com.jalnobex.sdk.initialization.AprilApplication
import com.jalnobex.sdk.network.api_models.EnrichUserAuthCodeRequest
import com.jalnobex.sdk.network.api_models.OperationStatus
import com.jalnobex.sdk.network.api_models.OperationStatusCode

internal suspend fun AprilActivity.initSettings(androidDeviceId: String, userAuthCodeValue: String) {
    // The stored authToken must be non-null, or `!!` throws; the client built here replaces the
    // activity's apiHelper.
    apiHelper = SdkInitClient(aprilContext, androidDeviceId, aprilContext.applicationContext.authToken!!)
    var result: Pair<Boolean, String?>
    apiHelper.apply {
        // The call runs synchronously, so it blocks the thread this coroutine runs on.
        val response = this.getApi().enrichUserAuthCode(EnrichUserAuthCodeRequest(userAuthCodeValue, deviceId)).execute()

        result = if (response.isSuccessful && response.body()?.status?.code == OperationStatusCode.OK) {
            Pair(true, response.body()!!.userAuthCode)
        } else {
            val networkResp = response.body()
            if (networkResp != null) {
                Log.e("April", networkResp.status.message ?: "")
                AprilApplication.errorCallback?.invoke(
                    OperationStatus(
                        networkResp.status.code,
                        networkResp.status.httpCode,
                        networkResp.status.message ?: ""
                    )
                )
            } else {
                Log.e("April", response.message() ?: "")
                var message = ""
                if (response.message() != null) {
                    message = response.message()
                }

                if (!response.isSuccessful) {
                    // A raw HTTP 403 replaces the message with a region notice.
                    if (response.raw().code == 403) {
                        message =
                            "We currently do not support access from outside of the United States. We apologize for any inconvenience."
                    }
                }
                AprilApplication.errorCallback?.invoke(
                    OperationStatus(
                        OperationStatusCode.INTERNAL_ERROR,
                        response.code(),
                        message
                    )
                )
            }
            Pair(false, response.body()?.status?.message)
        }
    }
    if (result.first && result.second != null) handleAuthResponse(Pair(true, result.second))
    else if (result.first) handleAuthResponse(Pair(true, userAuthCodeValue))
    else handleAuthResponse(Pair(false, null))
}

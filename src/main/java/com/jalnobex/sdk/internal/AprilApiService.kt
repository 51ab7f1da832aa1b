/*
 * Declares the Retrofit endpoints the SDK calls on its backend: partner authentication and user
 * invalidation, generating and enriching user auth codes, invoking incoming data-model APIs, and
 * logging SDK initialization. Each method only builds a Retrofit Call, and nothing is sent until a
 * caller runs execute or enqueue on it. Every request object becomes the POST body. The two invoke
 * methods also fill a path segment from their first argument.
 */
package com.jalnobex.sdk.internal

import com.jalnobex.sdk.network.api_models.AuthenticatePartnerRequest
import com.jalnobex.sdk.network.api_models.AuthenticatePartnerResponse
import com.jalnobex.sdk.network.api_models.EnrichUserAuthCodeRequest
import com.jalnobex.sdk.network.api_models.EnrichUserAuthCodeResponse
import com.jalnobex.sdk.network.api_models.GeneratePartnerUserHashRequest
import com.jalnobex.sdk.network.api_models.GeneratePartnerUserHashResponse
import com.jalnobex.sdk.network.api_models.GenerateUnauthenticatedUserAuthCodeRequest
import com.jalnobex.sdk.network.api_models.GenerateUnauthenticatedUserAuthCodeResponse
import com.jalnobex.sdk.network.api_models.InvalidateUserRequest
import com.jalnobex.sdk.network.api_models.InvokeIncomingApiRequest
import com.jalnobex.sdk.network.api_models.InvokeIncomingApiResponse
import com.jalnobex.sdk.network.api_models.InvokeIncomingApiV2Request
import com.jalnobex.sdk.network.api_models.LogSDKInitRequest
import com.jalnobex.sdk.network.api_models.LogSDKInitResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Every path starts with a slash, so Retrofit resolves it against the host root of the base URL
 * and drops any path the base URL carries.
 */
internal interface AprilApiService {
    @POST("/v1/authentication/authorize")
    fun authenticatePartner(@Body reqBody: AuthenticatePartnerRequest): Call<AuthenticatePartnerResponse>

    /**
     * The response is typed as Any, so no response model is bound to this call.
     */
    @POST("/v1/authentication/invalidate")
    fun invalidateUser(@Body reqBody: InvalidateUserRequest): Call<Any>

    @POST("/v1/authentication/generateUserPartnerAuthCode")
    fun generatePartnerUserHash(@Body reqBody: GeneratePartnerUserHashRequest): Call<GeneratePartnerUserHashResponse>

    @POST("/v2/authentication/user/generateUnauthenticatedUserAuthCode")
    fun generateUnauthenticatedUserAuthCode(@Body reqBody: GenerateUnauthenticatedUserAuthCodeRequest): Call<GenerateUnauthenticatedUserAuthCodeResponse>

    @POST("/v2/authentication/user/enrichUserAuthCode")
    fun enrichUserAuthCode(@Body reqBody: EnrichUserAuthCodeRequest): Call<EnrichUserAuthCodeResponse>

    /**
     * Retrofit URL-encodes dataModelId into the path segment. Version 1 picks the data model by
     * this value, while the v2 call below picks it by name.
     */
    @POST("/v1/incoming/invoke/{dataModelId}")
    fun invokeIncomingApi(@Path("dataModelId") dataModelId: String, @Body reqBody: InvokeIncomingApiRequest): Call<InvokeIncomingApiResponse>

    /**
     * Returns the same response model as the v1 call.
     */
    @POST("/v2/incoming/invoke/{dataModelName}")
    fun invokeIncomingApiV2(@Path("dataModelName") dataModelName: String, @Body reqBody: InvokeIncomingApiV2Request): Call<InvokeIncomingApiResponse>

    /**
     * Both init-logging endpoints share one request and response model and differ only in version
     * and path spelling.
     */
    @POST("/v2/analytics/sdkInit")
    fun logSdkInitV2(@Body reqBody: LogSDKInitRequest): Call<LogSDKInitResponse>

    @POST("/v1/analytics/sdk_init")
    fun logSdkInit(@Body reqBody: LogSDKInitRequest): Call<LogSDKInitResponse>
}

/*
 * Builds a Retrofit client for the SDK backend and sends one init-logging request, reporting
 * failures through the application's error callback. The constructor picks the public URL as base
 * when filing is allowed, and the API URL otherwise. It also installs an interceptor that adds a
 * JSON content type and, when a token is present, a bearer header. logSdkInit builds the request
 * either from the registration code in the cached token's user claim or from the context's user,
 * tax year and partner IDs. It then calls the V2 or V1 endpoint by the same filing flag and blocks
 * for the answer.
 */
package com.jalnobex.sdk.internal

import android.os.Build
import android.util.Log
import com.auth0.android.jwt.Claim
import com.auth0.android.jwt.JWT
import com.jalnobex.sdk.initialization.ApplicationContext
import com.jalnobex.sdk.initialization.AprilApplication
import com.jalnobex.sdk.initialization.AprilContext
import com.jalnobex.sdk.network.api_models.AnalyticsEventUserProperties
import com.jalnobex.sdk.network.api_models.LogSDKInitRequest
import com.jalnobex.sdk.network.api_models.LogSDKInitResponse
import com.jalnobex.sdk.network.api_models.NetworkResponse
import com.jalnobex.sdk.network.api_models.OperationStatus
import com.jalnobex.sdk.network.api_models.OperationStatusCode
import com.google.gson.JsonObject
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The authToken parameter only seeds the property of the same name. The interceptor reads the
 * property, so later assignments change the header of later requests.
 */
class SdkInitClient(
    internal val aprilContext: AprilContext,
    internal val deviceId: String,
    authToken: String?
) {
    /**
     * Stays null unless a token is passed to the constructor or the authorize call returns one.
     */
    internal var authToken: String? = null
    /**
     * Each call creates a new service proxy from the shared Retrofit instance and sets the shared
     * logging interceptor to NONE, so nothing is logged for any request.
     */
    internal fun getApi(): AprilApiService {
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        return retrofit.create(AprilApiService::class.java)
    }

    /**
     * Although declared after getApi, this runs before the init block, because Kotlin runs
     * property initializers and init blocks in declaration order; the init block adds it to the
     * client.
     */
    private val loggingInterceptor = HttpLoggingInterceptor()
    internal val retrofit: Retrofit
    internal val applicationContext: ApplicationContext

    init {
        // A null argument leaves the property at its null initializer.
        if (authToken != null) {
            this.authToken = authToken
        }
        applicationContext = aprilContext.applicationContext
        // logSdkInit later reads the same flag to choose logSdkInitV2, so V2 goes to the public
        // URL and V1 to the API URL while the flag is unchanged.
        val baseUrl = if (aprilContext.filingAllowed) {
            aprilContext.sdkConfig.publicUrl
        } else {
            aprilContext.sdkConfig.apiUrl
        }
        val httpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain ->
                val original: Request = chain.request()
                // Adding Header
                val request: Request.Builder = original.newBuilder()
                    .header("Content-Type", "application/json")
                    .method(original.method, original.body)
                // The token is read on each request, not captured at construction. A null or empty
                // token sends no Authorization header.
                if (!this.authToken.isNullOrEmpty()) {
                    request.header("Authorization", "Bearer ${this.authToken}")
                }
                chain.proceed(request.build())
            })
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
        // An invalid base URL, or one with a path not ending in a slash, makes Retrofit throw here
        // and fails construction.
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()
    }

    /**
     * call.execute blocks, so this must run off the Android main thread. It returns nothing and
     * reports failures only through the error callback.
     */
    fun logSdkInit() {
        try {
            val logSDKInitRequest: LogSDKInitRequest =
                if (aprilContext.hasAuthToken) {
                    // The !! relies on hasAuthToken meaning the token is non-null. A null or
                    // undecodable token throws, and the catch below reports it as a 500.
                    val jwt = JWT(aprilContext.applicationContext.authToken!!)
                    val userClaim: Claim = jwt.getClaim("user")
                    val userObject: JsonObject? =
                        userClaim.asObject(JsonObject::class.java)
                    val registrationCode =
                        userObject?.get(
                            "registration_auth_code"
                        )
                    // Stays null when the claim is not an object, lacks the key or holds JSON
                    // null, so no registration code is sent.
                    var registrationAuthCode: String? = null
                    if (registrationCode != null) {
                        if (!registrationCode.isJsonNull) {
                            registrationAuthCode = registrationCode.asString
                        }
                    }
                    val userProperties =
                        AnalyticsEventUserProperties(
                            "2.0.15",
                            "Android",
                            Build.VERSION.SDK_INT.toString(),
                            Build.MANUFACTURER,
                            Build.MODEL,
                            Locale.getDefault().language,
                            TimeZone.getDefault().id,
                            deviceId
                        )
                    // With a cached token, user, tax year and partner IDs are sent as null; the
                    // device ID and registration code identify the caller.
                    LogSDKInitRequest(
                        null,
                        null,
                        null,
                        deviceId,
                        registrationAuthCode,
                        userProperties
                    )
                } else {
                    val userId =
                        applicationContext.userId
                    val taxYear = applicationContext.taxYear
                    val partnerId =
                        applicationContext.partnerId
                    val userProperties =
                        AnalyticsEventUserProperties(
                            "2.0.15",
                            "Android",
                            Build.VERSION.SDK_INT.toString(),
                            Build.MANUFACTURER,
                            Build.MODEL,
                            Locale.getDefault().language,
                            TimeZone.getDefault().id,
                            deviceId
                        )
                    // Without a token, the IDs come from the application context and the
                    // registration code is null.
                    LogSDKInitRequest(
                        userId,
                        taxYear,
                        partnerId,
                        deviceId,
                        null,
                        userProperties
                    )
                }
            val call: Call<LogSDKInitResponse> =
                if (aprilContext.filingAllowed) getApi().logSdkInitV2(logSDKInitRequest) else getApi().logSdkInit(
                    logSDKInitRequest
                )
            val response: Response<LogSDKInitResponse> = call.execute()
            // Fails on a non-2xx status or a body whose status code is not OK. A 2xx with a null
            // body also fails, because null never equals OK.
            if (!response.isSuccessful || response.body()?.status?.code != OperationStatusCode.OK
            ) {
                val initResponse: NetworkResponse? = response.body()
                if (initResponse != null) {
                    Log.e("Vendor", initResponse.status.message ?: "")
                } else {
                    Log.e("Vendor", response.message() ?: "")
                }
                // Uses the server's status message first, then the HTTP reason phrase, then an
                // empty string.
                var errorMessage =
                    if (initResponse != null) initResponse.status.message ?: "" else response.message() ?: ""

                // Explain forbidden responses that carry no body
                if (initResponse == null && !response.isSuccessful && response.raw().code == 403) {
                    // Retrofit leaves body() null on non-2xx responses, so every 403 gets this
                    // fixed message. For example, a 403 reports INTERNAL_ERROR with httpCode 403
                    // and this text.
                    errorMessage =
                        "We currently do not support access from outside of the United States. We apologize for any inconvenience."
                }
                // A 2xx body with a non-OK status passes its own code and httpCode through.
                // Without a body, INTERNAL_ERROR and the raw HTTP code are used.
                AprilApplication.errorCallback?.invoke(
                    OperationStatus(
                        if (initResponse != null) initResponse.status.code else OperationStatusCode.INTERNAL_ERROR,
                        if (initResponse != null) initResponse.status.httpCode else response.code(),
                        errorMessage
                    )
                )
            }
        } catch (e: Exception) {
            // Failures such as a refused connection, an unknown host, a timeout or an undecodable
            // token are reported with a fixed 500.
            Log.e("Vendor", "exception = " + e.message)
            // When errorCallback is null, both failure paths leave only the log line.
            AprilApplication.errorCallback?.invoke(
                OperationStatus(
                    OperationStatusCode.INTERNAL_ERROR,
                    500,
                    e.message ?: ""
                )
            )
        }
    }
}

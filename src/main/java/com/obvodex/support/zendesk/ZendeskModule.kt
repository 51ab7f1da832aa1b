/*
 * Exposes Zendesk messaging to React Native: setup, login with a self-signed JWT, logout, opening
 * the conversation screen and push token updates. identifyUser builds a token from the user id and
 * attributes, signs it with the secret key string and passes it to loginUser. The other calls
 * reach the SDK through Zendesk.instance. Token signing uses the auth0 builder from API 26 up and
 * a hand-built HS256 path below it. The help-center, article and attribute methods reject every
 * call.
 */
package com.obvodex.support.zendesk

import com.auth0.jwt.JWT

import com.auth0.jwt.algorithms.Algorithm

import encoding.JwtEncoding

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap

import java.util.Calendar

import zendesk.android.Zendesk
import zendesk.logger.Logger
import zendesk.messaging.android.DefaultMessagingFactory
import zendesk.messaging.android.push.PushNotifications

class ZendeskModule(context: ReactApplicationContext?) :
    ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return "ZendeskModule"
    }

    private val zendeskSecretKey: String
        get() = "YOUR_ZENDESK_SECRET_KEY"

    private val zendeskAppID: String
        get() = "YOUR_ZENDESK_APP_ID"

    @ReactMethod
    fun enableLog() {
        Logger.setLoggable(true)
    }

    @ReactMethod
    fun identifyUser(userId: String, attributes: ReadableMap, promise: Promise) {
        try {
            // Any exception while building or signing the token skips login and rejects through
            // the catch below.
            val token = createZendeskJWTToken(userId, attributes)
            Zendesk.instance.loginUser(token, { user ->
                Log.d(name, user.toString())

                // On success the promise resolves with the token that was sent plus the user's
                // ids, shaped as { jwt, user: { id, externalId } }.
                val map = WritableNativeMap()
                map.putString("jwt", token)

                val userMap = WritableNativeMap()
                userMap.putString("id", user.id)
                userMap.putString("externalId", user.externalId)
                map.putMap("user", userMap)

                promise.resolve(map)
            }, { error ->
                Log.d(name, error.toString())
                promise.reject(name, error)
            })
        } catch (e: Exception) {
            promise.reject(name, e)
        }
    }

    @ReactMethod
    fun initialize(channelId: String, promise: Promise) {
        // All three strings must be non-empty; the key and app id are fixed strings read from the
        // getters above.
        if (channelId.isNotEmpty() && zendeskSecretKey.isNotEmpty() && zendeskAppID.isNotEmpty()) {
            Zendesk.initialize(
                reactApplicationContext,
                channelId,
                { promise.resolve(null) },
                { error -> promise.reject(name, error) },
                DefaultMessagingFactory()
            )
            // Returning here keeps the missing-configuration rejection below from also firing once
            // the SDK call has started.
            return
        }

        promise.reject(name, "Zendesk missing configuration")
    }

    @ReactMethod
    fun logoutUser(promise: Promise) {
        Zendesk.instance.logoutUser({
            // Invalidation runs only after a successful logout, and only then is the promise
            // resolved.
            Zendesk.invalidate()
            promise.resolve(null)
        }, { error ->
            promise.reject(name, error)
        })
    }

    @ReactMethod
    fun openArticle(articleId: String, promise: Promise) {
        promise.reject(name, Error("openArticle not implemented for Zendesk"))
    }

    @ReactMethod
    fun openHelpCenter(promise: Promise) {
        promise.reject(name, Error("openHelpCenter not implemented for Zendesk"))
    }

    @ReactMethod
    fun openMessenger(promise: Promise) {
        try {
            // The new-task flag is needed because the screen is started from the application
            // context rather than from an activity.
            Zendesk.instance.messaging.showMessaging(
                reactApplicationContext,
                Intent.FLAG_ACTIVITY_NEW_TASK
            )

            // reset zendesk messaging after onDestroy
            reactApplicationContext.currentActivity?.application?.registerActivityLifecycleCallbacks(
                object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    }

                    override fun onActivityStarted(activity: Activity) {
                    }

                    override fun onActivityResumed(activity: Activity) {
                    }

                    override fun onActivityPaused(activity: Activity) {
                    }

                    override fun onActivityStopped(activity: Activity) {
                    }

                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                    }

                    // The promise stays pending until an activity whose class name contains the
                    // Zendesk conversation screen name is destroyed; then the user is logged out
                    // and this callback removes itself, so it fires once.
                    override fun onActivityDestroyed(activity: Activity) {
                        if (activity.localClassName.contains("zendesk.messaging.android.internal.conversationscreen.ConversationActivity", false)) {
                            logoutUser(promise) // set user to anonymous
                            activity.application.unregisterActivityLifecycleCallbacks(this)
                            promise.resolve(null)
                        }
                    }
                }
            )
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun setFCMToken(token: String?, promise: Promise) {
        try {
            // A null or empty token is rejected without reaching the push SDK.
            if (token.isNullOrEmpty()) {
                Log.e(name, "Token is Null or Empty")
                promise.reject(name, "Token is Null or Empty")
            } else {
                PushNotifications.updatePushNotificationToken(token)
                promise.resolve(null)
            }
        } catch (e: Exception) {
            Log.e(name, e.toString())
            promise.reject(name, e.cause)
        }
    }

    /**
     * Rejects every call with an Error; nothing is sent to Zendesk.
     */
    fun updateUserAttributes(attributes: ReadableMap, promise: Promise) {
        promise.reject(name, Error("updateUserAttributes not implemented for Zendesk"))
    }

    private fun createZendeskJWTToken(userId: String, attributes: ReadableMap): String {
        // A null email or fullName leaves that claim out of the payload below.
        val email: String? = attributes.getString("email")
        val fullName: String? = attributes.getString("fullName")
        val header: MutableMap<String, Any?> = HashMap()
        // kid carries the app id string as the key identifier; alg names HS256, which matches the
        // HMAC-SHA256 signing below.
        header["kid"] = zendeskAppID
        header["alg"] = "HS256"
        header["typ"] = "JWT"

        val payload: MutableMap<String, Any?> = HashMap()
        // exp is now plus 24 hours in whole seconds: a timeInMillis of 86,400,500 becomes 86,400,
        // because integer division drops the fraction.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.HOUR_OF_DAY, 24)
        payload["exp"] = calendar.timeInMillis / 1000
        payload["external_id"] = userId
        payload["scope"] = "user"
        if (email != null) {
            payload["email"] = email
        }
        if (fullName != null) {
            payload["name"] = fullName
        }

        // Devices below API 26 take the hand-built path; the others use the auth0 builder with the
        // same header, payload and key.
        return if (isBeforeSDK26) {
            jwtFallback(header, payload)
        } else {
            JWT.create()
                .withHeader(header)
                .withPayload(payload)
                .sign(Algorithm.HMAC256(zendeskSecretKey))
        }
    }

    // Compat
    private val isBeforeSDK26: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.O

    // Builds and signs the HS256 token by hand on devices below API 26
    private fun jwtFallback(header: Map<String, Any?>, payload: Map<String, Any?>): String {
        // The flags ask for URL-safe Base64 with no line breaks and no trailing padding, as JWT
        // segments use; the same flags encode the payload and the signature.
        val encodedHeader = JwtEncoding.encode(JwtEncoding.toJson(header.toMap()).toString().toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val encodedPayload = JwtEncoding.encode(JwtEncoding.toJson(payload.toMap()).toString().toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // The HMAC-SHA256 signature is computed over the encoded header and payload bytes, using
        // the same secret key string as the library path.
        val signature = Algorithm.HMAC256(zendeskSecretKey).sign(
            encodedHeader.toByteArray(Charsets.UTF_8),
            encodedPayload.toByteArray(Charsets.UTF_8)
        )
        val encodedSignature = JwtEncoding.encode(signature, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // The token is the three encoded parts joined by dots, in the order header, payload,
        // signature.
        return String.format("%s.%s.%s", encodedHeader, encodedPayload, encodedSignature)
    }
}

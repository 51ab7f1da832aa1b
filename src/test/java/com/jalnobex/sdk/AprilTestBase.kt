/*
 * Shared setup for the SDK tests. Before each test it starts an AprilBackend on loopback, points
 * the SDK at it and at WEB through system properties, and fixes ANDROID_ID to "device-1". After
 * each test it closes the backend and clears the properties. It offers ApplicationContext builders
 * for the three sign-in modes, an unsigned JWT builder, and launch(). launch() starts the SDK
 * through AprilApplication.Builder, collects its callbacks into errors and exits, and builds the
 * started AprilActivity with Robolectric. await polls a condition while running main-looper tasks,
 * for work such as backend calls that does not finish within a single idle().
 */
package com.jalnobex.sdk

import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import com.jalnobex.sdk.environment.SDKEnvironmentType
import com.jalnobex.sdk.initialization.ApplicationContext
import com.jalnobex.sdk.initialization.AprilApplication
import com.jalnobex.sdk.initialization.AprilContext
import com.jalnobex.sdk.initialization.BrandCustomization
import com.jalnobex.sdk.network.api_models.OperationStatus
import com.jalnobex.sdk.standin.AprilBackend
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the SDK as a host app does, against the loopback April backend stand-in. */
abstract class AprilTestBase {
    protected lateinit var backend: AprilBackend
    /**
     * These lists are filled by the onError and onExit callbacks of every launch in a test, and
     * are never cleared by the base class.
     */
    protected val errors = CopyOnWriteArrayList<OperationStatus>()
    protected val exits = CopyOnWriteArrayList<OperationStatus>()
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = AprilBackend.start()
        System.setProperty("april.sdk.localUrl", backend.url())
        System.setProperty("april.sdk.localWebUrl", WEB)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    @After
    fun stopBackend() {
        backend.close()
        System.clearProperty("april.sdk.localUrl")
        System.clearProperty("april.sdk.localWebUrl")
    }

    /**
     * Partner-secret mode; the "local_" prefix of the secret selects the LOCAL environment.
     */
    protected fun partner(userId: String = "a@b.co") = ApplicationContext(
        taxYear = 2024, applicationIdentifier = "app-1", applicationType = "PAYCHECK_ESTIMATION",
        partnerId = "p1", userId = userId, partnerUserId = "pu-1", partnerSecret = "local_x"
    )

    /**
     * The token's environment claim must match sdkEnvironment LOCAL; any other value is refused at
     * launch.
     */
    protected fun token(environment: String = "local") = ApplicationContext(
        authToken = jwt(environment), sdkEnvironment = SDKEnvironmentType.LOCAL
    )

    /**
     * Filing mode, which allows no applicationIdentifier, applicationType or user data.
     */
    protected fun filing() = ApplicationContext(
        applicationName = "filing", partnerId = "p1", userId = "a@b.co", sdkEnvironment = SDKEnvironmentType.LOCAL
    )

    /**
     * Builds three base64url segments without padding or wrapping: an alg "none" header, a claims
     * payload and the literal "sig". The SDK reads the user claims from the payload.
     */
    protected fun jwt(environment: String): String {
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return part("""{"alg":"none"}""") + "." + part(
            """{"user":{"registration_auth_code":"rac","environment":"$environment","email":"a@b.co","application_name":"FILING","partner_name":"P"}}"""
        ) + ".sig"
    }

    /** Starts AprilActivity through AprilApplication.Builder and runs it. */
    protected fun launch(
        context: ApplicationContext,
        userData: String? = null,
        brand: BrandCustomization = BrandCustomization(),
        challengeUser: String? = null,
        challengePassword: String? = null
    ): AprilActivity {
        // start() is expected to start exactly one activity on the application. Its intent is
        // taken from the shadow, checked to target AprilActivity, and used to build and set up the
        // activity.
        AprilApplication.Builder(AprilContext(context, brand, userData, challengeUser, challengePassword))
            .onError { errors += it }
            .onExit { exits += it }
            .start(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AprilActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AprilActivity::class.java, intent).setup().get()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Gives up after 15 seconds with a message listing the backend calls and errors so far.
     * Between checks it runs due main-looper tasks and sleeps 10 ms, then idles once more after
     * the condition holds, to run what that step posted.
     */
    protected fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; calls ${backend.paths()}, errors $errors" }
            idle()
            Thread.sleep(10)
        }
        idle()
    }

    /**
     * Null until the WebView has been asked to load a URL.
     */
    protected fun loadedUrl(activity: AprilActivity): String? = shadowOf(activity.activityBinding.webView).lastLoadedUrl

    protected fun awaitPage(activity: AprilActivity): String {
        await("the landing page") { loadedUrl(activity) != null }
        return loadedUrl(activity)!!
    }

    companion object {
        /**
         * WEB is an https loopback origin on port 8100. It is the page base the SDK is given, and
         * the host that HTTP auth credentials are released to. REGION is the text reported for 403
         * replies.
         */
        const val WEB = "https://127.0.0.1:8100"
        const val AUTHORIZE = "/v1/authentication/authorize"
        const val INVALIDATE = "/v1/authentication/invalidate"
        const val SDK_INIT_V1 = "/v1/analytics/sdk_init"
        const val SDK_INIT_V2 = "/v2/analytics/sdkInit"
        const val INVOKE_V1 = "/v1/incoming/invoke/YOUR_INCOMING_API_ID"
        const val INVOKE_V2 = "/v2/incoming/invoke/GLOBAL"
        const val ENRICH = "/v2/authentication/user/enrichUserAuthCode"
        const val UNAUTH = "/v2/authentication/user/generateUnauthenticatedUserAuthCode"
        const val REGION = "We currently do not support access from outside of the United States. We apologize for any inconvenience."
    }
}

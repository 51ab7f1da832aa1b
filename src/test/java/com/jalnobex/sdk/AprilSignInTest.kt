/*
 * Checks how ApplicationContext and AprilContext validate the three sign-in modes: partner secret,
 * auth token, and filing by application name. It also checks which backend calls each mode makes
 * before and after the page loads. Tests launch the activity through AprilTestBase, wait for the
 * WebView's first URL, and read the recorded requests (path, body, authorization, reply) from
 * backend to check their order and fields, and how reply values end up in the loaded URL. Failure
 * tests set backend.fail before launching, then check the reported statuses and whether the
 * activity finishes. The last test checks the user digests kept in shared preferences and the
 * cookie clearing when the user changes.
 */
package com.jalnobex.sdk

import android.content.Context
import android.webkit.CookieManager
import com.jalnobex.sdk.environment.SDKEnvironmentType
import com.jalnobex.sdk.initialization.ApplicationContext
import com.jalnobex.sdk.initialization.AprilContext
import com.jalnobex.sdk.initialization.BrandCustomization
import com.jalnobex.sdk.internal.Md5Util
import com.jalnobex.sdk.network.api_models.OperationStatus
import com.jalnobex.sdk.network.api_models.OperationStatusCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AprilSignInTest : AprilTestBase() {

    @Test
    fun contextValidationOfTheThreeModes() {
        // fail throws an AssertionError, not an IllegalArgumentException, so an accepted context
        // escapes the catch and fails the test. A refusal passes only if its message is exactly
        // the expected one.
        fun refused(message: String, build: () -> Any) = try {
            build(); fail("accepted: $message")
        } catch (e: IllegalArgumentException) {
            assertEquals(message, e.message)
        }
        // Refusals come from copy() as well as from the constructor, so validation runs on every
        // construction of the context.
        refused("You must provide either partnerSecret or authToken, not both") { partner().copy(authToken = "t") }
        refused("The provided userId (nobody) is not a valid email address.") { partner("nobody") }
        // "x" has no environment prefix at all; "qa_x" has a prefix that is not a known
        // environment.
        refused("partnerSecret must have an environment prefix, e.g: `sandbox_`") { partner().copy(partnerSecret = "x") }
        refused("Illegal environment prefix: `qa`") { partner().copy(partnerSecret = "qa_x") }
        refused("When authToken is provided, partnerId, applicationIdentifier, applicationType, applicationName, userId, and taxYear are not allowed") {
            token().copy(partnerId = "p1")
        }
        refused("sdkEnvironment must be provided with authToken") { ApplicationContext(authToken = jwt("local")) }
        refused("Invalid applicationName. This initialization method only supports 'filing' as the applicationName.") {
            filing().copy(applicationName = "other")
        }
        refused("applicationIdentifier & applicationType are not allowed with this initialization method. Please remove them and use 'applicationName' instead") {
            filing().copy(applicationIdentifier = "app-1")
        }
        // This refusal is raised by AprilContext: user data is checked against the mode of the
        // application context.
        refused("User data is not allowed with this initialization context") { AprilContext(filing(), BrandCustomization(), "{}") }

        // The "local_" prefix of partnerSecret selects the LOCAL environment.
        assertEquals(SDKEnvironmentType.LOCAL, partner().environmentType)
        assertFalse(AprilContext(partner(), BrandCustomization()).filingAllowed)
        // In token mode, applicationName and partnerName come from the JWT's application_name and
        // partner_name claims, "FILING" and "P". Filing is allowed in token and filing modes, but
        // not in partner-secret mode.
        val byToken = AprilContext(token(), BrandCustomization())
        assertTrue(byToken.filingAllowed)
        assertEquals("FILING", byToken.applicationName)
        assertEquals("P", byToken.partnerName)
        assertTrue(AprilContext(filing(), BrandCustomization()).filingAllowed)
    }

    @Test
    fun partnerSecretModeAuthorizesInvalidatesInitsLoadsAndForwardsUserData() {
        // In partner-secret mode, calls run in the order authorize, invalidate, then v1 sdk_init.
        val activity = launch(partner(), userData = """{"income":1}""")
        val url = awaitPage(activity)
        // The user data is sent in its own call after sign-in, so the test waits for that call's
        // reply separately.
        await("the user data") { backend.last(INVOKE_V1)?.reply != null }

        assertEquals(listOf(AUTHORIZE, INVALIDATE, SDK_INIT_V1), backend.paths().take(3))
        val authorize = backend.last(AUTHORIZE)
        assertEquals("p1", authorize.body["partnerId"].asString)
        assertEquals("PAYCHECK_ESTIMATION", authorize.body["applicationType"].asString)
        assertEquals("a@b.co", authorize.body["userId"].asString)
        assertEquals("app-1", authorize.body["applicationIdentifier"].asString)
        assertEquals("pu-1", authorize.body["referralId"].asString)
        assertEquals(Md5Util.md5Hex("a@b.co_device-1"), authorize.body["deviceId"].asString)
        // The token from authorize becomes the bearer for sdk_init. userHash becomes the
        // userRegistrationCode query of the page URL and the applicationType of the invoke body,
        // and the user data JSON is parsed into messageBodyJson.
        val token = authorize.reply["token"].asString
        val userHash = authorize.reply["userHash"].asString
        assertEquals("Bearer $token", backend.last(SDK_INIT_V1).authorization)
        assertEquals("$WEB/?userRegistrationCode=$userHash", url)
        val invoke = backend.last(INVOKE_V1)
        assertEquals(userHash, invoke.body["applicationType"].asString)
        assertEquals(1, invoke.body["messageBodyJson"].asJsonObject["income"].asInt)
        assertEquals(listOf<OperationStatus>(), errors)
    }

    @Test
    fun authTokenModeEnrichesInitsLoadsAndForwardsUserData() {
        // Token mode makes exactly three calls, enrich, v2 sdkInit and v2 invoke, and never calls
        // authorize or invalidate.
        val activity = launch(token(), userData = """{"income":1}""")
        val url = awaitPage(activity)
        await("the user data") { backend.last(INVOKE_V2)?.reply != null }

        assertEquals(listOf(ENRICH, SDK_INIT_V2, INVOKE_V2), backend.paths())
        val enrich = backend.last(ENRICH)
        // The JWT's registration_auth_code claim "rac" is sent as userAuthCode, with the JWT
        // itself as the bearer. The page URL carries the code from enrich's reply, not "rac".
        assertEquals("rac", enrich.body["userAuthCode"].asString)
        assertEquals("Bearer ${jwt("local")}", enrich.authorization)
        assertEquals("rac", backend.last(SDK_INIT_V2).body["userAuthCode"].asString)
        assertEquals("$WEB/landing?userAuthCode=${enrich.reply["userAuthCode"].asString}", url)
        assertEquals(1, backend.last(INVOKE_V2).body["userData"].asJsonObject["income"].asInt)
        assertEquals(listOf<OperationStatus>(), errors)
    }

    @Test
    fun authTokenOfAnotherEnvironmentIsRefused() {
        // A "dev" token with a LOCAL sdkEnvironment is refused before any backend call:
        // INTERNAL_ERROR is reported and the activity finishes.
        val activity = launch(token("dev"))
        idle()
        assertEquals(OperationStatusCode.INTERNAL_ERROR, errors.single().code)
        assertTrue(errors.single().message!!.contains("`dev` does not match"))
        assertTrue(activity.isFinishing)
        assertEquals(listOf<String>(), backend.paths())
    }

    @Test
    fun filingModeGetsAnUnauthenticatedCodeInitsAndLoads() {
        // Filing mode calls only unauth then v2 sdkInit. taxYear 2023 is sent although filing()
        // gives none, and the page URL carries the code from unauth's reply.
        val activity = launch(filing())
        val url = awaitPage(activity)

        assertEquals(listOf(UNAUTH, SDK_INIT_V2), backend.paths())
        val unauth = backend.last(UNAUTH)
        assertEquals("a@b.co", unauth.body["userEmail"].asString)
        assertEquals("filing", unauth.body["applicationName"].asString)
        assertEquals("p1", unauth.body["partnerId"].asString)
        assertEquals(2023, unauth.body["taxYear"].asInt)
        assertEquals("p1", backend.last(SDK_INIT_V2).body["partnerId"].asString)
        assertEquals("$WEB/landing?userAuthCode=${unauth.reply["userAuthCode"].asString}", url)
        assertEquals(listOf<OperationStatus>(), errors)
    }

    @Test
    fun failuresReachTheErrorCallbackAndCloseWhereTheCodeCloses() {
        // The reported status carries UNAUTHORIZED with HTTP 200 and the backend's message. The
        // activity closes, and an OK exit is reported as well.
        backend.fail(AUTHORIZE, 200, "UNAUTHORIZED")
        var activity = launch(partner())
        await("the close") { activity.isFinishing }
        assertEquals(OperationStatus(OperationStatusCode.UNAUTHORIZED, 200, "The backend was told to fail $AUTHORIZE"), errors.single())
        assertEquals(OperationStatusCode.OK, exits.single().code)

        errors.clear(); exits.clear()
        // A 403 with no code maps to INTERNAL_ERROR with the REGION text and keeps 403 as the HTTP
        // code.
        backend.fail(AUTHORIZE, 403, null)
        activity = launch(partner())
        await("the close") { activity.isFinishing }
        assertEquals(OperationStatus(OperationStatusCode.INTERNAL_ERROR, 403, REGION), errors.single())

        // A failed sdk init is reported, but the screen stays and the page loads.
        errors.clear(); exits.clear()
        backend.fail(SDK_INIT_V2, 403, null)
        activity = launch(filing())
        awaitPage(activity)
        assertEquals(OperationStatus(OperationStatusCode.INTERNAL_ERROR, 403, REGION), errors.single())
        assertFalse(activity.isFinishing)
        // So is one answered with no body at all.
        errors.clear()
        // A 200 reply with no body maps to INTERNAL_ERROR with HTTP 500.
        backend.fail(SDK_INIT_V2, 200, null)
        activity = launch(filing())
        awaitPage(activity)
        assertEquals(OperationStatusCode.INTERNAL_ERROR to 500, errors.single().let { it.code to it.httpCode })
        assertFalse(activity.isFinishing)

        errors.clear()
        // With the backend closed, the connection fails. This is reported as HTTP 500 with a
        // "Failed to connect" message, and the activity closes.
        backend.close()
        activity = launch(partner())
        await("the close") { activity.isFinishing }
        assertEquals(500, errors.single().httpCode)
        assertTrue(errors.single().message!!.startsWith("Failed to connect"))
    }

    @Test
    fun sessionSyncKeepsDigestsAndAChangedUserClearsTheSessionCookies() {
        val cookies = CookieManager.getInstance()
        launch(partner()).also { awaitPage(it) }
        val prefs = app.getSharedPreferences("prefApril", Context.MODE_PRIVATE)
        // The stored values are MD5 digests of the userId and applicationIdentifier, not the
        // values themselves.
        assertEquals(Md5Util.md5Hex("a@b.co"), prefs.getString("prefAprilUser", null))
        assertEquals(Md5Util.md5Hex("app-1"), prefs.getString("prefAprilApplicationId", null))
        assertEquals(1, backend.paths().count { it == INVALIDATE })

        // Relaunching with the same user calls invalidate no further time and keeps this cookie. A
        // changed user calls invalidate again, removes the _a_t cookie and stores the new user's
        // digest.
        cookies.setCookie(".vendor.example", "_a_t=session")
        launch(partner()).also { awaitPage(it) }
        assertEquals(1, backend.paths().count { it == INVALIDATE })
        assertTrue(cookies.getCookie(".vendor.example").contains("_a_t=session"))

        launch(partner("c@d.co")).also { awaitPage(it) }
        assertEquals(2, backend.paths().count { it == INVALIDATE })
        assertFalse(cookies.getCookie(".vendor.example").orEmpty().contains("_a_t=session"))
        assertEquals(Md5Util.md5Hex("c@d.co"), prefs.getString("prefAprilUser", null))
    }
}

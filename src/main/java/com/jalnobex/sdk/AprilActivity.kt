/*
 * Hosts the SDK's web flow in a full-screen web view. onCreate binds the views, reads the
 * AprilContext passed in the launch intent, applies branding, checks the optional JWT against the
 * configured environment and starts settings initialization on an IO coroutine. The companion
 * functions then finish session setup and build the landing URL from the activity's apiHelper and
 * aprilContext. Every coroutine launched here shares one CoroutineErrorHandler, which reports
 * failures through AprilApplication.errorCallback and may close the activity. closeActivity tears
 * down the web view, reports the exit through exitCallback and finishes, while back presses walk
 * web history until a root, home or landing page, where leaving is offered instead.
 */
package com.jalnobex.sdk

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBindings
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.jalnobex.sdk.environment.SDKEnvironmentType
import com.jalnobex.sdk.helpers.AprilWebView
import com.jalnobex.sdk.initialization.AprilApplication
import com.jalnobex.sdk.initialization.AprilContext
import com.jalnobex.sdk.initialization.BrandCustomization
import com.jalnobex.sdk.internal.ActivityBinding
import com.jalnobex.sdk.internal.ActivityCallbacks
import com.jalnobex.sdk.internal.FileChooserHandler
import com.jalnobex.sdk.internal.SessionPrefs
import com.jalnobex.sdk.internal.SdkInitClient
import com.jalnobex.sdk.internal.WebPermissionHandler
import com.jalnobex.sdk.internal.handleAuthResponseAction
import com.jalnobex.sdk.internal.initSettings
import com.jalnobex.sdk.internal.initSettingsFallback
import com.jalnobex.sdk.internal.setupAprilWebviewCoroutine
import com.jalnobex.sdk.network.api_models.GeneratePartnerUserHashRequest
import com.jalnobex.sdk.network.api_models.InvalidateUserRequest
import com.jalnobex.sdk.network.api_models.InvokeIncomingApiRequest
import com.jalnobex.sdk.network.api_models.InvokeIncomingApiV2Request
import com.jalnobex.sdk.network.api_models.OperationStatus
import com.jalnobex.sdk.network.api_models.OperationStatusCode
import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.auth0.android.jwt.JWT
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements ActivityCallbacks; the overrides below forward file choosing and permission requests
 * to handlers created in onCreate, and route web view exits to closing or to the exit dialog.
 */
class AprilActivity : AppCompatActivity(), ActivityCallbacks {
    /**
     * Set only in onCreate from the intent bundle and read by nearly every later step, so it must
     * be present before any of them run.
     */
    lateinit var aprilContext: AprilContext
    lateinit var activityBinding: ActivityBinding
    internal lateinit var permissionHandler: WebPermissionHandler
    internal lateinit var fileChooserUtil: FileChooserHandler
    /**
     * Must be assigned before initializeSession or buildLandingUrl run, since both read it;
     * reading it earlier throws.
     */
    lateinit var apiHelper: SdkInitClient
    /**
     * One handler instance is passed to every launch here, so an uncaught failure in any of them
     * is reported the same way.
     */
    val exceptionHandler = CoroutineErrorHandler(this)

    /**
     * Launches on the main dispatcher because it touches views, which lets IO coroutines and the
     * error handler call it directly. The back callback is disabled first so a press during
     * teardown cannot reach the web view, and the view is detached from its container before it is
     * destroyed.
     */
    private fun closeActivity() {
        CoroutineScope(Dispatchers.Main).launch(exceptionHandler) {
            // A second close, such as the one after a failed start that closed already, does nothing.
            if (isFinishing) return@launch
            backPressCallback.isEnabled = false
            activityBinding.webView.stopLoading()
            activityBinding.container.removeView(activityBinding.webView)
            activityBinding.webView.removeAllViews()
            activityBinding.webView.destroy()
            AprilApplication.exitCallback?.invoke(
                OperationStatus(
                    OperationStatusCode.OK,
                    200,
                    getString(R.string.april_on_exit_message)
                )
            )
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent; the views are then looked up one by one, and a missing ID fails
        // at once with an exception naming that ID.
        val rootView = layoutInflater.inflate(R.layout.activity_april, null, false)
        val loader = ViewBindings.findChildViewById<LottieAnimationView>(rootView, R.id.aprilLoader)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.aprilLoader)
            )
        val webView = ViewBindings.findChildViewById<AprilWebView>(rootView, R.id.aprilWebView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.aprilWebView)
            )
        // The root view is cast to ConstraintLayout and passed to the binding twice, once as the
        // root and once as the container that closeActivity removes the web view from.
        val container = rootView as ConstraintLayout
        activityBinding = ActivityBinding(container, loader, webView, container)
        setContentView(container)
        // The permission handler is created first because the file chooser handler takes it as a
        // constructor argument.
        permissionHandler = WebPermissionHandler(this)
        fileChooserUtil = FileChooserHandler(this, permissionHandler)
        // The bundle carries the serialized AprilContext under "aprilContext"; on API 33 and later
        // the typed getSerializable overload is used.
        val aprilData = intent.getBundleExtra("initBundle")
        if (aprilData != null) {
            aprilContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                aprilData.getSerializable("aprilContext", AprilContext::class.java)!!
            } else {
                @Suppress("DEPRECATION")
                aprilData.getSerializable("aprilContext") as AprilContext
            }
            // Branding is applied only when the bundle is present.
            initializeBrand(aprilContext.brandCustomization)
        }
        // Any exception in this block is reported as INTERNAL_ERROR with code 500 and the activity
        // is closed. This includes a rejected token, an environment mismatch, or aprilContext
        // never having been set because no bundle was passed.
        try {
            // The device's ANDROID_ID is passed to both initialization paths.
            val androidId =
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            if (aprilContext.hasAuthToken) {
                // The token's "user" claim is read as a JSON object; each field below is null when
                // it is absent or holds JSON null.
                val decoded = JWT(aprilContext.applicationContext.authToken!!)
                val claim = decoded.getClaim("user")
                val user = claim.asObject(JsonObject::class.java)
                val registrationAuthCode = user?.get("registration_auth_code")?.takeUnless { it.isJsonNull }?.asString
                val environmentPrefix = user?.get("environment")?.takeUnless { it.isJsonNull }?.asString
                val userEmail = user?.get("email")?.takeUnless { it.isJsonNull }?.asString
                val appName = user?.get("application_name")?.takeUnless { it.isJsonNull }?.asString

                // A claim without an environment gives null, which differs from any configured
                // prefix. In that case start-up aborts: the close is queued first, and the thrown
                // exception is then reported by the catch below.
                if (environmentPrefix != aprilContext.applicationContext.environmentType.environmentPrefix) {
                    closeActivity()
                    throw IllegalArgumentException("The environment in the JWT claim `$environmentPrefix` does not match the provided environment in the initialization: `${aprilContext.applicationContext.environmentType.environmentPrefix}`")
                }
                // The session is synced before registrationAuthCode is checked, so it is stored even
                // when the token is then rejected.
                SessionPrefs.syncSession(
                    applicationContext,
                    aprilContext,
                    userEmail,
                    appName
                )
                // An empty code is rejected just like a missing one.
                if (registrationAuthCode.isNullOrEmpty()) {
                    throw IllegalArgumentException("Invalid SDK Auth token provided - Make sure you used the correct API to generate the SDK token")
                }
                // Runs on IO, so onCreate returns before settings initialization finishes, and its
                // failures go to exceptionHandler rather than the catch below.
                CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
                    initSettings(androidId, registrationAuthCode)
                }
            } else {
                // Without a token, only the device ID is available to initialize settings.
                CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
                    initSettingsFallback(androidId)
                }
            }
        } catch (e: Exception) {
            Log.e("Acme", "exception = ${e.message}")
            AprilApplication.errorCallback?.invoke(
                OperationStatus(
                    OperationStatusCode.INTERNAL_ERROR,
                    500,
                    e.message ?: ""
                )
            )
            closeActivity()
        }

        // Registered after the try block, even when start-up failed; closeActivity disables it
        // again.
        onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    @Suppress("DEPRECATION")
    private fun initializeBrand(customization: BrandCustomization?) {
        // A null customization leaves the default loader colors and status bar untouched.
        if (customization == null) {
            return
        }
        // A color filter is applied to every layer of the loader animation, but only when
        // initColor is non-blank and contains '#'.
        if (!customization.initColor.isNullOrBlank() && customization.initColor.contains('#')) {
            activityBinding.loader.addValueCallback(
                KeyPath("**"), LottieProperty.COLOR_FILTER
            ) { PorterDuffColorFilter(Color.parseColor(customization.initColor), PorterDuff.Mode.SRC_ATOP) }
        }
        // The status bar is tinted gray300. The light-appearance flag is set through the platform
        // controller on API 30 and later, and through the compat controller below that.
        val color = ContextCompat.getColor(this, R.color.gray300)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            WindowInsetsControllerCompat(
                window, window.decorView
            ).isAppearanceLightStatusBars = false
        }
        window.statusBarColor = color
    }

    override fun showWebView() {
        // Guards against a call that arrives after the activity has started finishing or has been
        // destroyed.
        if (!isFinishing && !isDestroyed) {
            // Fades in only while the view is still fully transparent, so repeated calls do not
            // restart the animation; the fade starts after 1000 ms and lasts 300 ms.
            if (activityBinding.webView.alpha == 0f) {
                activityBinding.webView.animate().alpha(1f).setStartDelay(1000).setDuration(300)
                    .start()
            }
        }
    }

    /**
     * Builds the landing URL off the main thread, then loads it in the web view.
     */
    fun showWebView(token: String?) {
        // A null token is passed on as an empty string; the work runs on IO because building the
        // URL can make a blocking network call.
        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            setupAprilWebviewCoroutine(this@AprilActivity, token ?: "")
        }
    }

    override fun onWebViewExit(isPartnerEnd: Boolean) {
        // An exit that the partner ends closes the activity at once; any other exit asks the user
        // first through the dialog on the main thread.
        if (isPartnerEnd) {
            closeActivity()
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                showExitDialog()
            }
        }
    }

    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        fileChooserUtil.showFileChooser(filePathCallback, fileChooserParams)
    }


    override fun onPermissionRequest(permissionRequest: PermissionRequest) {
        permissionHandler.handlePermissionRequest(permissionRequest)
    }

    /**
     * The title names the product by applicationName; for FILING it uses partnerName, with a
     * default when that is null. Cancel only dismisses, the action button closes the activity, and
     * because the dialog is cancelable it can also be dismissed without choosing.
     */
    private fun showExitDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(
            getString(
                R.string.april_exit_dialog_title, when (aprilContext.applicationName) {
                    "PAYCHECK_ESTIMATION" -> "Estimator"
                    "FILING" -> "${aprilContext.partnerName ?: "acme"} Taxes"
                    "PAYCHECK_OPTIMIZATION" -> "Optimizer"
                    else -> "acme"
                }
            )
        )
        dialogBuilder.setMessage(R.string.april_exit_dialog_body)
        dialogBuilder.setNegativeButton(R.string.april_exit_dialog_button_cancel) { _: DialogInterface, _: Int -> }
        dialogBuilder.setPositiveButton(R.string.april_exit_dialog_button_action) { _: DialogInterface, _: Int -> closeActivity() }
        val dialog = dialogBuilder.create()
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Being both a context element keyed by CoroutineExceptionHandler and the handler itself lets
     * one object be passed straight to launch.
     */
    class CoroutineErrorHandler(private val activity: AprilActivity) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            Log.e("Acme", "exception = ${throwable.message}")
            AprilApplication.errorCallback?.invoke(
                OperationStatus(
                    OperationStatusCode.INTERNAL_ERROR,
                    500,
                    throwable.message ?: ""
                )
            )
            // The activity closes only when exitOnError is set; otherwise it stays open after the
            // error is reported.
            if (activity.aprilContext.applicationContext.exitOnError) {
                activity.closeActivity()
            }
        }
    }

    /**
     * Enabled from construction. A blank URL, or a path that is blank, exactly "/", or starts with
     * "/home" or "/landing", asks the web view's listener to exit with isPartnerEnd false; any
     * other page goes back in web history. For example, "/home/summary" offers exit, while
     * "/filing/step2" goes back.
     */
    val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val webView = activityBinding.webView
            val url = webView.url
            if (url.isNullOrBlank()) {
                webView.listener.onWebViewExit(false)
                return
            }
            val uri = Uri.parse(url)
            val path = uri.path
            if (path.isNullOrBlank() || path.startsWith("/home") || path == "/" || path.startsWith(
                    "/landing"
                )
            ) {
                webView.listener.onWebViewExit(false)
                return
            }
            webView.goBack()
        }
    }

    companion object {
        /**
         * If the first value of result is false, the activity closes and nothing else in the session setup
         * runs.
         */
        suspend fun initializeSession(activity: AprilActivity, result: Pair<Boolean, Any?>) {
            if (!result.first) {
                activity.closeActivity()
                return
            }

            // Synced with no email or application name; the result says whether the stored session
            // changed.
            val wasSessionUpdated = SessionPrefs.syncSession(
                activity.applicationContext,
                activity.aprilContext,
                null,
                null,
            )

            // When filing is not allowed and the session changed, the user is invalidated on the
            // server. A failure is reported but does not stop the rest of setup.
            if (!activity.aprilContext.filingAllowed && wasSessionUpdated) {
                try {
                    // With no retrofit instance the call is skipped silently.
                    if (activity.apiHelper.retrofit != null) {
                        activity.apiHelper.getApi().invalidateUser(InvalidateUserRequest(null))
                            .execute()
                    }
                } catch (e: Exception) {
                    Log.e("Acme", "exception = ${e.message}")
                    AprilApplication.errorCallback?.invoke(
                        OperationStatus(
                            OperationStatusCode.INTERNAL_ERROR,
                            500,
                            e.message ?: ""
                        )
                    )
                }
            }

            // Runs on the caller's dispatcher; like the execute calls here it blocks, so this
            // function must not be called on the main thread.
            activity.apiHelper.logSdkInit()
            // Only this call is moved to the main thread; everything after it returns to the
            // caller's dispatcher.
            withContext(Dispatchers.Main) {
                activity.handleAuthResponseAction(result)
            }
            val userData = activity.aprilContext.userData
            // User data is sent only when it is non-empty and either a partner secret or an auth
            // token is configured.
            if (userData != null && userData.isNotEmpty()) {
                if (activity.aprilContext.applicationContext.partnerSecret != null || activity.aprilContext.applicationContext.authToken != null) {
                    try {
                        // When filing is allowed, the V2 endpoint is called with "GLOBAL".
                        // Otherwise the older endpoint is used, which needs the user hash; a null
                        // hash throws, and the catch below reports it.
                        val response = if (activity.apiHelper.aprilContext.filingAllowed) {
                            // Non-JSON text, or JSON that is not an object, throws here and is
                            // reported by the catch below.
                            val data = JsonParser().parse(userData).asJsonObject
                            val request = InvokeIncomingApiV2Request(data)
                            activity.apiHelper.getApi().invokeIncomingApiV2(
                                "GLOBAL",
                                request
                            ).execute()
                        } else {
                            val userHash = activity.apiHelper.applicationContext.userHash!!
                            val data = JsonParser().parse(userData).asJsonObject
                            val request = InvokeIncomingApiRequest(
                                userHash,
                                data
                            )
                            if (activity.apiHelper.retrofit != null) {
                                activity.apiHelper.getApi().invokeIncomingApi(
                                    "YOUR_INCOMING_API_ID",
                                    request
                                ).execute()
                            } else {
                                // A null response, when no retrofit instance exists, skips all
                                // reporting below.
                                null
                            }
                        }
                        // Failure means either an HTTP error or a body whose status code is not
                        // OK, so a 200 carrying an error status is reported too.
                        if (response != null && (!response.isSuccessful || response.body()?.status?.code != OperationStatusCode.OK)) {
                            val errorBody = response.body()
                            // If the body has a status, it is forwarded as-is. Otherwise the HTTP
                            // message is used, with a 403 replaced by a fixed message about access
                            // outside the United States.
                            if (errorBody != null) {
                                val operationStatus = errorBody.status
                                Log.e(
                                    "Acme", operationStatus.message ?: ""
                                )
                                AprilApplication.errorCallback?.invoke(
                                    OperationStatus(
                                        operationStatus.code,
                                        operationStatus.httpCode,
                                        operationStatus.message ?: ""
                                    )
                                )
                            } else {
                                Log.e(
                                    "Acme",
                                    response.message() ?: ""
                                )
                                var responeErrorMessage = response.message() ?: ""
                                if (!response.isSuccessful) {
                                    when (response.raw().code) {
                                        403 -> {
                                            responeErrorMessage =
                                                "We currently do not support access from outside of the United States. We apologize for any inconvenience."
                                        }
                                    }
                                }
                                AprilApplication.errorCallback?.invoke(
                                    OperationStatus(
                                        OperationStatusCode.INTERNAL_ERROR,
                                        response.code(),
                                        responeErrorMessage
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("Acme", "exception = ${e.message}")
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
        }

        /**
         * Blocks on a network call when no token is given, so it must run off the main thread. A
         * non-empty token is used directly as the hash. Otherwise a hash is generated from
         * partnerUserId, and a null partnerUserId throws.
         */
        fun buildLandingUrl(activity: AprilActivity, token: String?): String {
            val hash = if (token.isNullOrEmpty()) {
                val response = activity.apiHelper.run {
                    if (retrofit != null) {
                        getApi().generatePartnerUserHash(
                            GeneratePartnerUserHashRequest(applicationContext.partnerUserId!!)
                        ).execute()
                    } else {
                        null
                    }
                }
                // On failure the error is reported the same way as in initializeSession and the
                // hash becomes null. If no retrofit instance exists, the response is null and so
                // is the hash.
                if (response != null && (!response.isSuccessful || response.body()?.status?.code != OperationStatusCode.OK)) {
                    val errorBody = response.body()
                    if (errorBody != null) {
                        val operationStatus = errorBody.status
                        Log.e(
                            "Acme", operationStatus.message ?: ""
                        )
                        AprilApplication.errorCallback?.invoke(
                            OperationStatus(
                                operationStatus.code,
                                operationStatus.httpCode,
                                operationStatus.message ?: ""
                            )
                        )
                    } else {
                        Log.e(
                            "Acme", response.message() ?: ""
                        )
                        var responeErrorMessage = response.message() ?: ""
                        if (!response.isSuccessful) {
                            when (response.raw().code) {
                                403 -> {
                                    responeErrorMessage = "We currently do not support access from outside of the United States. We apologize for any inconvenience."
                                }
                            }
                        }
                        AprilApplication.errorCallback?.invoke(
                            OperationStatus(
                                OperationStatusCode.INTERNAL_ERROR,
                                response.code(),
                                responeErrorMessage
                            )
                        )
                    }
                    null
                } else {
                    response?.body()?.hash
                }
            } else {
                token
            }

            // Example: when filingAllowed is true and the hash is "abc", the path is
            // "/landing?userAuthCode=abc"; when it is false, the path is
            // "/?userRegistrationCode=abc". An empty hash yields the bare domain with no path.
            val hashVal = hash ?: ""
            val parsedToken =
                if (activity.aprilContext.filingAllowed) "/landing?userAuthCode=%s".format(
                    hashVal
                ) else "/?userRegistrationCode=%s".format(hashVal)
            val domain = if (activity.aprilContext.filingAllowed) {
                when (activity.aprilContext.sdkConfig.environmentType) {
                    // LOCAL can be pointed elsewhere with the "april.sdk.localWebUrl" system
                    // property; otherwise it uses a fixed default.
                    SDKEnvironmentType.LOCAL -> System.getProperty("april.sdk.localWebUrl") ?: "https://10.0.2.2:8100"
                    SDKEnvironmentType.PLAYGROUND -> "https://tax-playground.acme.example"
                    SDKEnvironmentType.SANDBOX -> "https://tax-sandbox.acme.example"
                    SDKEnvironmentType.STG -> "https://tax-stg.acme.example"
                    SDKEnvironmentType.DEV -> "https://tax-dev.acme.example"
                    SDKEnvironmentType.PROD -> "https://tax.acme.example"
                }
            } else {
                when (activity.aprilContext.sdkConfig.environmentType) {
                    SDKEnvironmentType.LOCAL -> System.getProperty("april.sdk.localWebUrl") ?: "https://10.0.2.2:8100"
                    SDKEnvironmentType.SANDBOX -> "https://app-sandbox.acme.example"
                    SDKEnvironmentType.STG -> "https://wizard-stg.acme.example"
                    // Outside filing, DEV and PLAYGROUND share one domain.
                    SDKEnvironmentType.DEV, SDKEnvironmentType.PLAYGROUND -> "https://wizard-dev.acme.example"
                    SDKEnvironmentType.PROD -> "https://app.acme.example"
                }
            }
            return "$domain${if (hashVal.isNotEmpty()) parsedToken else ""}"
        }
    }
}

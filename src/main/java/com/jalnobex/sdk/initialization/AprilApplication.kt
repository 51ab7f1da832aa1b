/*
 * Launches AprilActivity with an AprilContext and keeps the host's callbacks in singleton fields.
 * The Builder setters write straight into the object's fields rather than into the builder. As a
 * result the most recent setter call wins, and callbacks outlive a start until replaced. Only this
 * object can assign them, while code in the same module can read them.
 */
package com.jalnobex.sdk.initialization

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jalnobex.sdk.AprilActivity
import com.jalnobex.sdk.network.api_models.OperationStatus

object AprilApplication {

    class Builder(private val aprilContext: AprilContext) {
        fun onExit(callback: (OperationStatus) -> Unit) = apply {
            exitCallback = callback
        }

        fun onError(callback: (OperationStatus) -> Unit) = apply {
            errorCallback = callback
        }

        fun onEvent(callback: () -> Unit) = apply {
            onEventCallback = callback
        }

        fun start(context: Context) {
            val intentApp = Intent(context, AprilActivity::class.java)
            // This flag lets start launch the activity from a non-Activity Context, such as an
            // Application.
            intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            // The receiver must read the "initBundle" bundle and then the "aprilContext" key
            // inside it.
            bundle.putSerializable("aprilContext", aprilContext)
            intentApp.putExtra("initBundle", bundle)
            context.startActivity(intentApp)
        }
    }

    internal var exitCallback: ((OperationStatus) -> Unit)? = null
        private set

    internal var errorCallback: ((OperationStatus) -> Unit)? = null
        private set

    internal var onEventCallback: (() -> Unit)? = null
        private set
}

/*
 * Forwards app lifecycle changes to the bridge: onStart emits the foreground key and onStop emits
 * the background key, both without a payload.
 */
package financial.atomic.transact

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class AppLifecycleObserver(private val emitter: EventBridge) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        emitter.emit(EventBridge.BridgeEvent.FOREGROUND.key)
    }

    override fun onStop(owner: LifecycleOwner) {
        emitter.emit(EventBridge.BridgeEvent.BACKGROUND.key)
    }
}

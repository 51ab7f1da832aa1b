package view

import android.content.Context
import android.view.KeyEvent
import android.widget.FrameLayout

/** Shows a Transact session. While it is not navigable, the back key cannot leave the flow. */
class TransactView(context: Context) : FrameLayout(context) {
    private var navigable = true

    fun isNavigable(): Boolean = navigable

    fun setNavigable(navigable: Boolean) {
        this.navigable = navigable
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (!navigable && event.keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.dispatchKeyEvent(event)
    }
}

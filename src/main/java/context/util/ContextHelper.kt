/*
 * Unwraps an Android Context through its ContextWrapper base contexts until it reaches one that is
 * an instance of the requested class, or returns null.
 */
package context.util

import android.content.Context
import android.content.ContextWrapper

internal object ContextHelper {
    // Walks the ContextWrapper chain until a context of the given type is found.
    @JvmStatic
    fun findContextOfType(context: Context?, clazz: Class<*>): Any? {
        var mContext: Context? = context
        while (!clazz.isInstance(mContext)) {
            mContext =
                if (mContext is ContextWrapper) {
                    val baseContext: Context? = mContext.baseContext
                    // A wrapper whose base is itself would make the loop repeat forever, so the
                    // search gives up with null.
                    if (mContext === baseContext) {
                        return null
                    }
                    baseContext
                } else {
                    // A null context, or a non-wrapper that doesn't match, ends the search with
                    // null.
                    return null
                }
        }
        return mContext
    }
}

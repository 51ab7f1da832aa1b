/*
 * Reports a possibly null throwable for an object reference; isEnabled answers whether reporting
 * is on.
 */
package app.errors

import references.ObjectReference

interface ErrorReporter {
    fun isEnabled(): Boolean

    fun report(reference: ObjectReference, throwable: Throwable?)
}

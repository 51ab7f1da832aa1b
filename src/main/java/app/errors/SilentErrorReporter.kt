/*
 * ErrorReporter that reports itself disabled and discards every report.
 */
package app.errors

import references.ObjectReference

class SilentErrorReporter : ErrorReporter {
    override fun isEnabled(): Boolean = false
    override fun report(reference: ObjectReference, throwable: Throwable?) = Unit
}

package com.bravemex.core;

/**
 * Receives uncaught exceptions from {@link CrashHandler} before the previous handler runs.
 */
public interface CrashReporter {
    void reportCrash(Throwable throwable);
}

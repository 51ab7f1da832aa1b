/*
 * Chains a process-wide uncaught-exception handler in front of whatever default handler existed at
 * install time. A single instance is created under a static lock; enable and disable only switch
 * its reporter and flag. On a crash it reports through ReportHelper when enabled and passes the
 * throwable to the reporter. It then always hands off to the previous handler, so normal crash
 * handling still runs.
 */
package com.bravemex.core;

import logging.DiagnosticsSetup;
import logging.TaggedLogger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final static Object lock = new Object();
    private static CrashHandler instance;

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final DiagnosticsSetup logger = new TaggedLogger("exception-handler");
    private CrashReporter reporter;
    private Boolean enabled = false;

    private CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    static void install() {
        synchronized (lock) {
            if (instance == null) {
                Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                instance = new CrashHandler(defaultHandler);
                Thread.setDefaultUncaughtExceptionHandler(instance);
            }
        }
    }

    /**
     * Installs lazily. A reporter set here with enabled false is still called on a crash, since
     * uncaughtException only checks that it is non-null.
     */
    static void enable(CrashReporter reporter, boolean enabled) {
        if (instance == null) {
            CrashHandler.install();
        }

        CrashHandler.instance.reporter = reporter;
        CrashHandler.instance.enabled = enabled;
    }

    static void disable() {
        if (instance != null) {
            CrashHandler.instance.enabled = false;
            CrashHandler.instance.reporter = null;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (enabled) {
            ReportHelper.reportException(throwable);
        }

        try  {
            // Read once into a local, so a concurrent disable cannot null it between the check and
            // the call.
            CrashReporter reporter = this.reporter;
            if (reporter != null) {
                reporter.reportCrash(throwable);
            }
        } catch (Exception e) {
            logger.error("Error while trying to send crash report", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}

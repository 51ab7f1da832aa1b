package com.bravemex.core;

import java.util.Map;

public abstract class IdentifyHelper {
    public static void identify(final String userId, final Map userInfo, final Boolean autoSession) {
        // Runs through PendingTaskRunner, which hands the core and a timestamp to the
        // identify call.
        PendingTaskRunner.run((core, timestamp) -> identifyInCore(userId, userInfo, autoSession, core, timestamp));
    }

    private static void identifyInCore(String userId, Map userInfo, Boolean autoSession, BraveMexCore core, Long timestamp) {
        core.identify(userId, userInfo, autoSession, timestamp);
    }
}

/*
 * Checks that the device and app can support recording and throws EnvironmentCheckException on the
 * first failed check. verifyEnvironment runs the checks in a fixed order: API level, internet
 * permission, network-state permission, then the window manager lookup. The message of the first
 * failing check is the one thrown. getWindowManager returns null until that last step has
 * succeeded.
 */
package com.bravemex.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

/**
 * This class is used to check the environment that is required for recording.
 */
class EnvironmentChecker {
    private final Context context;
    /**
     * Ids of the running process and its user, so permissions are checked for this app itself.
     */
    private final int pid = android.os.Process.myPid();
    private final int uid = android.os.Process.myUid();

    private WindowManager windowManager;

    EnvironmentChecker(Context context) {
        this.context = context;
    }

    private void checkNetworkStatePermission() {
        if (isPermissionDenied(Manifest.permission.ACCESS_NETWORK_STATE))
            throw new EnvironmentCheckException("Unable to access network state, recording is disabled.");
    }

    private boolean isPermissionDenied(String permission) {
        // Any result other than PERMISSION_GRANTED counts as denied.
        return context.checkPermission(permission, pid, uid) != PackageManager.PERMISSION_GRANTED;
    }

    private void checkInternetPermission() {
        if (isPermissionDenied(Manifest.permission.INTERNET)) {
            throw new EnvironmentCheckException("Internet access denied, recording is disabled.");
        }
    }

    private void checkApiLevel() {
        int version = Build.VERSION.SDK_INT;
        // Only an upper bound is enforced: any level at or below VANILLA_ICE_CREAM passes.
        if (version > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            throw new EnvironmentCheckException("API version " + version + " is not supported, recording is disabled. API versions 25 through 35 are supported.");
        }
    }

    private void initWindowManager() {
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        // getSystemService can return null when the service is unavailable, so null is treated as
        // a failed check.
        if (windowManager == null) {
            throw new EnvironmentCheckException("Failed to get window manager, recording is disabled.");
        }
    }

    /**
     * Checks the environment that is required for recording.
     */
    void verifyEnvironment() {
        checkApiLevel();
        checkInternetPermission();
        checkNetworkStatePermission();
        initWindowManager();
    }

    WindowManager getWindowManager() {
        return this.windowManager;
    }

    /**
     * Exception thrown when the environment check fails.
     */
    public static class EnvironmentCheckException extends BraveMexApi.SdkException {

        public EnvironmentCheckException(String msg) {
            super(msg);
        }
    }
}

package com.bravemex.core;

/**
 * What the caller configures before initialize.
 */
public class BraveMexOptions {
    private String appId;
    private BraveMexApi.LogLevel diagnosticsLevel = BraveMexApi.LogLevel.WARN;
    private boolean diskPersistenceEnabled = false;
    private BraveMexApi.NetworkType networkType = BraveMexApi.NetworkType.MOBILE;
    private BraveMexApi.RecordingExclusion recordingExclusion = BraveMexApi.RecordingExclusion.NONE;
    private CrashReporter crashReporter;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public BraveMexApi.LogLevel getDiagnosticsLevel() {
        return diagnosticsLevel;
    }

    public void setDiagnosticsLevel(BraveMexApi.LogLevel diagnosticsLevel) {
        this.diagnosticsLevel = diagnosticsLevel;
    }

    /**
     * When true, batches are kept on disk and survive the process; otherwise in memory.
     */
    public boolean isDiskPersistenceEnabled() {
        return diskPersistenceEnabled;
    }

    public void setDiskPersistenceEnabled(boolean diskPersistenceEnabled) {
        this.diskPersistenceEnabled = diskPersistenceEnabled;
    }

    /**
     * The transport uploads may use: MOBILE allows any, WIFI only Wi-Fi.
     */
    public BraveMexApi.NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(BraveMexApi.NetworkType networkType) {
        this.networkType = networkType;
    }

    public BraveMexApi.RecordingExclusion getRecordingExclusion() {
        return recordingExclusion;
    }

    public void setRecordingExclusion(BraveMexApi.RecordingExclusion recordingExclusion) {
        this.recordingExclusion = recordingExclusion;
    }

    public CrashReporter getCrashReporter() {
        return crashReporter;
    }

    /**
     * Receives every uncaught exception before the previous handler does.
     */
    public void setCrashReporter(CrashReporter crashReporter) {
        this.crashReporter = crashReporter;
    }
}

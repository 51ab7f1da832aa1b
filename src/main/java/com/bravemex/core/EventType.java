/*
 * Lists event kinds, each bound to a dotted wire name. toString returns that name in place of the
 * constant name, so concatenating or logging Exception yields "lr.core.Exception". isInputEvent
 * marks the touch and input-change kinds.
 */
package com.bravemex.core;

/**
 * Event types and their wire names
 */
public enum EventType {
    Exception("lr.core.Exception"),
    Identify("lr.Identify"),
    LogEvent("lr.core.LogEvent"),
    Metadata("lr.Metadata"),
    TouchEvent("lr.android.TouchEvent"),
    ActivityLifecycleEvent("lr.android.ActivityLifecycleEvent"),
    RequestEvent("lr.network.RequestEvent"),
    ResponseEvent("lr.network.ResponseEvent"),
    ResourceInitializationEvent("lr.android.ResourceInitializationEvent"),
    NetworkStatusEvent("lr.android.NetworkStatusEvent"),
    Buffer("lr.Buffer"),
    FlatViewCapture("lr.android.FlatViewCapture"),
    InputChangeEvent("lr.android.InputChangeEvent"),
    CustomEvent("lr.CustomEvent"),
    DebugLog("lr.DebugLog"),
    FilterMatch("lr.filter.Match"),
    FilterErrorState("lr.filter.ErrorState"),
    ReduxAction("lr.redux.ReduxAction"),
    ReduxInitialState("lr.redux.InitialState"),
    ErrorTruncated("lr.error.Truncated"),
    Memory("lr.performance.Memory"),
    CpuUsage("lr.performance.CpuUsage"),
    NetworkThroughput("lr.performance.NetworkThroughput"),
    AppStartTiming("lr.performance.AppStartTiming"),
    WebViewInitEvent("lr.mobile.WebViewInitEvent"),
    ImageNonCaptureEvent("lr.mobile.ImageNonCaptureEvent"),
    CustomFonts("lr.mobile.CustomFonts"),
    Metric("lr.metrics.Metric");

    private final String typeName;
    /**
     * The wire name is stored unchanged and is the only per-constant state.
     */
    EventType(String name) {
        this.typeName = name;
    }

    /**
     * True for touch and input change events
     */
    public boolean isInputEvent() {
        // Both input kinds fall through to true; every other constant reaches the empty default
        // and returns false.
        switch (this) {
            case TouchEvent:
            case InputChangeEvent:
                return true;
            default:
        }

        return false;
    }

    @Override
    public String toString() {
        return typeName;
    }
}

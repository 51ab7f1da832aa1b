/*
 * Builds app-start timing traces from activity lifecycle callbacks. Created, started and resumed
 * callbacks each add a timestamped step to pendingTrace. On every resume, if the app was in
 * background, the steps decide a start type and the trace is reported. Then the trace and its
 * dedupe set are replaced. A report goes straight to the event adder when one exists, or else is
 * held in pendingAppStart until flushPendingAppStart sends it. The started and resumed sets track
 * live activities, and their getters return copies.
 */
package com.bravemex.core;

import time.Clock;
import utils.PageNameFormatter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import performance.AppStartTiming;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds activities between onActivityStarted and onActivityStopped; whether it is empty after
     * a stop decides if the app is in background.
     */
    private final HashSet startedActivities = new HashSet();
    private final HashSet resumedActivities = new HashSet();
    /**
     * Starts true, so the first resume after launch is classified and reported.
     */
    private boolean inBackground = true;

    /**
     * Holds the steps gathered since the last resume. It is swapped for a fresh builder on every
     * resume, so a builder that has been reported is never added to afterwards.
     */
    private AppStartTiming.Builder pendingTrace = AppStartTiming.newBuilder();
    private AppStartTiming.Builder pendingAppStart = null;

    private final Object lock = new Object();

    private Set recordedStates = new HashSet();



    /**
     * Only one unsent report is held. If no event adder exists yet, a newer app start overwrites
     * an older pending one.
     */
    private void reportAppStart(AppStartTiming.Builder evt) {
        EventAdder eventAdder = BraveMexCore.maybeGetEventAdder();
        synchronized (lock) {
            if (eventAdder != null) {
                eventAdder.addEvent(EventType.AppStartTiming, evt);
            } else {
                pendingAppStart = evt;
            }
        }
    }

    /**
     * Returns null unless the app was in background. A first step of APPLICATION_INITIALIZED means
     * a cold start. Otherwise the step count decides: STARTED then RESUMED (2 steps) is hot,
     * CREATED, STARTED, RESUMED (3 steps) is warm, and a lone step gives null.
     */
    private AppStartTiming.StartType detectStartType() {
        if (!inBackground)
            return null;

        int eventCount = pendingTrace.getStepsCount();
        if (eventCount <= 0)
            return null;

        if (pendingTrace.getSteps(0).getState() == AppStartTiming.Step.State.APPLICATION_INITIALIZED) {
            return AppStartTiming.StartType.APP_COLD_START;
        } else if (pendingTrace.getStepsCount() == 2) {
            return AppStartTiming.StartType.APP_HOT_START;
        } else if (pendingTrace.getStepsCount() > 2) {
            return AppStartTiming.StartType.APP_WARM_START;
        } else {
            return null;
        }
    }

    /**
     * Returns a copy of the currently resumed activities
     */
    HashSet getResumedActivities() {
        return new HashSet(resumedActivities);
    }

    /**
     * Each state is kept once per trace, so a repeated callback keeps the earliest timestamp;
     * recordedStates is cleared together with pendingTrace on resume.
     */
    protected void recordState(long timestamp, AppStartTiming.Step.State state) {
        if (recordedStates.contains(state))
            return;

        recordedStates.add(state);

        AppStartTiming.Step.Builder stateEvent = AppStartTiming.Step.newBuilder()
                .setTimestamp(timestamp)
                .setState(state);
        pendingTrace.addSteps(stateEvent);
    }

    public void flushPendingAppStart(EventAdder eventAdder) {
        // Uses the same lock as reportAppStart, so a report cannot be both held and sent, and the
        // held one is sent at most once.
        synchronized (lock) {
            if (pendingAppStart != null) {
                eventAdder.addEvent(EventType.AppStartTiming, pendingAppStart);
                pendingAppStart = null;
            }
        }
    }

    /**
     * Returns a copy of the currently started activities
     */
    HashSet getStartedActivities() {
        return new HashSet(startedActivities);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        recordState(Clock.now(), AppStartTiming.Step.State.ACTIVITY_CREATED);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities.remove(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        recordState(Clock.now(), AppStartTiming.Step.State.ACTIVITY_RESUMED);

        // The reset below runs whether or not a start was reported, so steps gathered while
        // already in foreground are dropped.
        AppStartTiming.StartType startType = detectStartType();
        if (startType != null) {
            pendingTrace.setStartType(startType);
            pendingTrace.setPageName(PageNameFormatter.format(activity));
            reportAppStart(pendingTrace);
        }
        pendingTrace = AppStartTiming.newBuilder();
        recordedStates = new HashSet();
        inBackground = false;

        resumedActivities.add(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        recordState(Clock.now(), AppStartTiming.Step.State.ACTIVITY_STARTED);
        startedActivities.add(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
        // A stop caused by a configuration change such as rotation does not count as going to
        // background, so the following resume is not reported as a start.
        inBackground = startedActivities.isEmpty() && !activity.isChangingConfigurations();
    }
}

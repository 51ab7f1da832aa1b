/*
 * Receives Android activity lifecycle callbacks, turns each one into an event message for the
 * recorder, and starts or stops the recorder as the app enters and leaves the foreground. Each
 * public callback runs a private handler through ErrorReporter.runSafely, so a thrown error is
 * reported instead of reaching the framework. Activities are registered when they start, and later
 * callbacks for activities not registered are only logged. A started-activity counter and a
 * pending-resume flag decide when the recorder starts and stops. The resumed activity and a page
 * tag are kept for building the current page name.
 */
package com.bravemex.core;

import util.DelayedExecutor;
import utils.PageNameFormatter;

import logging.DiagnosticsSetup;
import logging.TaggedLogger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lifecycle.EventMessage;

public class ActivityEventTracker implements Application.ActivityLifecycleCallbacks {
    private final EventAdder recorder;
    private final DiagnosticsSetup logger = new TaggedLogger("lifecycle");
    /**
     * Keys are started activities and the value is always Boolean.TRUE, so only membership
     * matters; weak keys let an activity be collected even if no destroy callback removes it.
     */
    private final WeakHashMap activeActivities = new WeakHashMap();
    /**
     * Incremented on every start and decremented 500 ms after each tracked stop, so it counts
     * starts not yet balanced by a delayed background check.
     */
    private final AtomicInteger startedCount = new AtomicInteger();
    /**
     * Set when the count goes from 0 to 1 and consumed by the next tracked resume, which then
     * starts the recorder.
     */
    private final AtomicBoolean pendingResume = new AtomicBoolean();
    /**
     * The last resumed activity, or null between a pause and the next resume.
     */
    private Activity currentActivity = null;
    /**
     * Extra label appended to the page name; cleared whenever any activity is created.
     */
    private String pageTag = "";

    public ActivityEventTracker(EventAdder recorder) {
        this.recorder = recorder;
    }

    private static String activityName(Activity activity) {
        if (activity == null) {
            return "unknown";
        }
        return activity.getClass().getName();
    }

    private void dispatchLifecycleEvent(final Activity activity, final EventMessage.EventAction action) {
        final EventMessage.EventMessageBuilder eventBuilder = EventMessage.newBuilder()
                .setPackageName(activity.getPackageName())
                .setActivityName(activity.getLocalClassName())
                .setAction(action);

        // The flag is true only for ACTIVITY_STARTED here; setPageTag always passes true.
        recorder.addEventFlagged(EventType.ActivityLifecycleEvent, eventBuilder, action == EventMessage.EventAction.ACTIVITY_STARTED);
    }

    /**
     * Runs after the delay scheduled in {@link #onActivityStopped(Activity activity)}; stops the recorder once no started activity is left
     */
    private void onBackgroundCheck() {
        // Because the decrement is delayed, a switch between screens keeps the recorder running: A
        // started gives 1, B started gives 2, A stopped and 500 ms later gives 1, not 0.
        if (startedCount.decrementAndGet() == 0) {
            recorder.stop();
        }
    }

    private void handleActivityCreated(Activity activity) {
        logger.debug("onActivityCreated: " + activityName(activity));
        // Cleared so the new activity's page name starts without a tag set on an earlier screen.
        pageTag = "";
        dispatchLifecycleEvent(activity, EventMessage.EventAction.ACTIVITY_CREATED);
    }

    private void onBackgroundDelayElapsed() {
        ErrorReporter.runSafely(this::onBackgroundCheck);
    }

    private void handleActivityDestroyed(Activity activity) {
        // Unknown activities are ones this tracker never saw start; they are only logged and
        // produce no event.
        if (!activeActivities.containsKey(activity)) {
            logger.debug("onActivityDestroyed: (unknown activity) " + activityName(activity));
            return;
        }
        activeActivities.remove(activity);
        logger.debug("onActivityDestroyed: " + activityName(activity));
        dispatchLifecycleEvent(activity, EventMessage.EventAction.ACTIVITY_DESTROYED);

    }

    private void handleActivityPaused(Activity activity) {
        if (!activeActivities.containsKey(activity)) {
            logger.debug("onActivityPaused: (unknown activity) " + activityName(activity));
            return;
        }
        // Cleared so getCurrentPageName sees no activity between this pause and the next resume.
        currentActivity = null;
        logger.debug("onActivityPaused: " + activityName(activity));
        dispatchLifecycleEvent(activity, EventMessage.EventAction.ACTIVITY_PAUSED);

    }

    private void handleActivityResumed(Activity activity) {
        if (!activeActivities.containsKey(activity)) {
            logger.debug("onActivityResumed: (unknown activity) " + activityName(activity));
            return;
        }
        logger.debug("onActivityResumed: " + activityName(activity));
        currentActivity = activity;
        dispatchLifecycleEvent(activity, EventMessage.EventAction.ACTIVITY_RESUMED);
        // compareAndSet lets only the first resume after a foreground entry start the recorder,
        // even if several resumes follow.
        if (pendingResume.compareAndSet(true, false)) {
            recorder.start();
        }
    }

    private void handleActivitySaveInstanceState(Activity activity) {
        if (!activeActivities.containsKey(activity)) {
            logger.debug("onActivitySaveInstanceState: (unknown activity) " + activityName(activity));
            return;
        }
        logger.debug("onActivitySaveInstanceState: " + activityName(activity));
        dispatchLifecycleEvent(activity, EventMessage.EventAction.ACTIVITY_SAVE_INSTANCE_STATE);

    }

    private void handleActivityStarted(Activity activity) {
        // Registered before dispatching, so the membership checks in the other handlers pass for
        // every later callback of this activity.
        activeActivities.put(activity, Boolean.TRUE);
        logger.debug("onActivityStarted: " + activityName(activity));
        dispatchLifecycleEvent(activity, EventMessage.EventAction.ACTIVITY_STARTED);

        // Only the step from zero begins a foreground period; the recorder itself starts later, on
        // the next tracked resume.
        if (startedCount.incrementAndGet() == 1) {
            pendingResume.set(true);
        }
    }

    private void handleActivityStopped(Activity activity) {
        if (!activeActivities.containsKey(activity)) {
            logger.debug("onActivityStopped: (unknown activity) " + activityName(activity));
            return;
        }
        logger.debug("onActivityStopped: " + activityName(activity));
        dispatchLifecycleEvent(activity, EventMessage.EventAction.ACTIVITY_STOPPED);

        // The count is not decremented here but after 500 ms, which gives another activity time to
        // start first.
        DelayedExecutor.schedule(this::onBackgroundDelayElapsed, 500L);
    }

    String getCurrentPageName() {
        return PageNameFormatter.format(currentActivity, pageTag);
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle bundle) {
        ErrorReporter.runSafely(() -> handleActivityCreated(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ErrorReporter.runSafely(() -> handleActivityDestroyed(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ErrorReporter.runSafely(() -> handleActivityPaused(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ErrorReporter.runSafely(() -> handleActivityResumed(activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        ErrorReporter.runSafely(() -> handleActivitySaveInstanceState(activity));
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        ErrorReporter.runSafely(() -> handleActivityStarted(activity));
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        ErrorReporter.runSafely(() -> handleActivityStopped(activity));
    }

    /**
     * Unlike the lifecycle handlers, this runs without runSafely and reads currentActivity
     * directly, so it expects to be called while an activity is resumed.
     */
    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;

        // For example, local class name "ui.MainActivity" with tag "checkout" gives
        // "ui.MainActivity/checkout"; an empty tag gives just "ui.MainActivity".
        String className = pageTag.length() > 0
                ? currentActivity.getLocalClassName() + "/" + pageTag
                : currentActivity.getLocalClassName();

        final EventMessage.EventMessageBuilder eventBuilder = EventMessage.newBuilder()
                .setPackageName(currentActivity.getPackageName())
                .setActivityName(className)
                .setAction(EventMessage.EventAction.PAGE_TAG);

        recorder.addEventFlagged(EventType.ActivityLifecycleEvent, eventBuilder, true);
    }
}

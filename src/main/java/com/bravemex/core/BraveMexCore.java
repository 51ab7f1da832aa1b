/*
 * Keeps one process-wide core, which initialize publishes through a volatile static after checking
 * the options and starting its parts, and which shutdown clears. Callers add events through the
 * EventAdder methods. enqueueEvent stamps each event with a time and the current segment's next
 * index, then hands it to the persistence manager. The lifecycle tracker is given this core and
 * calls start and stop as the app enters and leaves the foreground, and stop flushes. Every
 * session change goes through switchSession, which replaces the volatile segment, updates storage
 * and tells the web views.
 */
package com.bravemex.core;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import app.persistence.NetworkState;
import app.persistence.PersistenceErrors;
import app.persistence.PersistenceFactory;
import app.persistence.PersistenceManager;
import app.persistence.StorageException;
import app.persistence.UserType;

import com.bravemex.core.webview.WebViewManager;
import com.bravemex.protobuf.EventMessage;
import com.bravemex.protobuf.EventProto;

import events.Event;
import events.LogEvent;
import identify.IdentifyRequest;
import logging.DiagnosticsSetup;
import logging.TaggedLogger;
import payload.BodyFactory;
import performance.AppStartTiming;
import stack.StackTrace;
import time.Clock;
import utils.ExecutorFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The running SDK: holds the session, turns added events into stored batches and starts the parts
 * that feed it. At most one exists at a time.
 */
public class BraveMexCore extends EventAdder {
    private static final DiagnosticsSetup logger = new TaggedLogger("core");
    /**
     * Only initialize and shutdown write this, both under the class lock, and everything else
     * reads it without locking, so volatile makes a newly published core visible to every thread.
     */
    private static volatile BraveMexCore instance;

    private final Application application;
    private final Context context;
    private final BraveMexOptions options;
    private final PersistenceManager persistence;
    private final NetworkState networkState;
    /**
     * The controller and the lifecycle tracker both receive this core while it is still being
     * constructed; their constructors only store it and call back into it later.
     */
    private final RecordingController recordingController = new RecordingController(this);
    private final UserIdentifier userIdentifier = new UserIdentifier(new HashSet(), null, UserType.ANONYMOUS, null);
    private final ExecutorService executor = ExecutorFactory.create("BraveMexCore");
    private final ActivityLifecycleTracker appStartTracker = new ActivityLifecycleTracker();
    private final ActivityEventTracker lifecycleTracker = new ActivityEventTracker(this);
    private NetworkStatusMonitor networkMonitor;
    /**
     * switchSession replaces this as a whole, and enqueueEvent and startNewSession read it into a
     * local first, so a concurrent switch cannot split their work across two segments.
     */
    private volatile SessionContext currentSegment;
    /**
     * Set by start and cleared by stop or shutdown; isActive also requires that the core is not
     * shut down and recording is not paused.
     */
    private volatile boolean active = false;
    /**
     * Never set back to false, so after shutdown every enqueueEvent call returns early and a
     * second shutdown does nothing.
     */
    private volatile boolean shutDown = false;

    private BraveMexCore(Application application, Context context, BraveMexOptions options, SessionContext session, PersistenceManager persistence) {
        this.application = application;
        this.context = context;
        this.options = options;
        this.currentSegment = session;
        this.persistence = persistence;
        this.networkState = new NetworkState(options.getNetworkType());
    }

    public static BraveMexCore maybeGetInstance() {
        return instance;
    }

    /**
     * With warnIfMissing, a missing core is logged.
     */
    public static BraveMexCore maybeGetInstance(boolean warnIfMissing) {
        // The static is read once, so the null check and the returned value agree.
        BraveMexCore core = instance;
        if (core == null && warnIfMissing) {
            logger.warn("BraveMex is not initialized.");
        }
        return core;
    }

    public static EventAdder maybeGetEventAdder() {
        return instance;
    }

    /**
     * Checks the options and the environment, creates the session and its storage, starts the
     * crash handler, lifecycle trackers and network monitor, hands the session to the web views
     * and replays the calls made before.
     */
    public static synchronized BraveMexCore initialize(Application application, Context context, BraveMexOptions options) throws StorageException {
        // The checks run in this order, each with its own exception type: an existing core, a
        // missing or empty app ID, an excluded recording, then the environment.
        if (instance != null) {
            throw new BraveMexApi.SoftInitException("BraveMex is already initialized.");
        }
        if (options.getAppId() == null || options.getAppId().isEmpty()) {
            throw new BraveMexApi.FatalInitException("An app ID is required to initialize BraveMex.");
        }
        if (options.getRecordingExclusion() == BraveMexApi.RecordingExclusion.EXCLUDED) {
            throw new BraveMexApi.RecoverableInitException("Recording is excluded by the options; BraveMex was not started.");
        }
        try {
            new EnvironmentChecker(context).verifyEnvironment();
        } catch (BraveMexApi.SdkException e) {
            throw new BraveMexApi.FatalInitException(e.getMessage());
        }

        SessionContext session = new SessionContext(options.getAppId());
        // Storage for the new session lives in a bravemex directory under the app's files
        // directory.
        PersistenceManager persistence = PersistenceFactory.create(session, new File(context.getFilesDir(), "bravemex"), options);
        BraveMexCore core = new BraveMexCore(application, context, options, session, persistence);
        // The parts start before the core is published, so maybeGetInstance returns null until the
        // next line, and if startParts throws no instance is set.
        core.startParts();
        instance = core;
        WebViewManager.setSession(session);
        // Runs last, after the instance and the web view session are both in place.
        PendingTaskRunner.runPendingTasks(core);
        return core;
    }

    private void startParts() {
        application.registerActivityLifecycleCallbacks(appStartTracker);
        application.registerActivityLifecycleCallbacks(lifecycleTracker);
        // Records the application-initialized step with the current time; onPendingTasksRun later
        // passes this core to the tracker's flushPendingAppStart.
        appStartTracker.recordState(Clock.now(), AppStartTiming.Step.State.APPLICATION_INITIALIZED);
        // Sets the activityEventTracker field inherited from EventAdder to the same tracker
        // registered above.
        this.activityEventTracker = lifecycleTracker;
        CrashHandler.enable(options.getCrashReporter(), true);
        networkMonitor = new NetworkStatusMonitor(context, this, networkState);
        networkMonitor.startMonitoring();
        // Marks the core active at once, before any activity has started.
        start();
    }

    /**
     * Flushes, stops every part and clears the instance; calls made afterwards wait for a new
     * initialize.
     */
    void shutdown() {
        // Takes the same class lock as the static synchronized initialize, so a shutdown and an
        // initialize never run at the same time.
        synchronized (BraveMexCore.class) {
            if (shutDown) {
                return;
            }
            // The flush runs before shutDown is set, while storage is still in use; any event
            // added after the flag is set is dropped by enqueueEvent.
            flushEvents();
            shutDown = true;
            active = false;
            // Once unregistered, the trackers get no more callbacks, so the lifecycle tracker
            // stops calling start and stop on this core.
            application.unregisterActivityLifecycleCallbacks(appStartTracker);
            application.unregisterActivityLifecycleCallbacks(lifecycleTracker);
            networkMonitor.stopMonitoring();
            CrashHandler.disable();
            executor.shutdown();
            if (instance == this) {
                instance = null;
            }
            PendingTaskRunner.reset(true);
        }
    }

    /**
     * Logs the error and records it in the session as a debug log.
     */
    public static void logError(String message) {
        logger.error(message);
        BraveMexCore core = instance;
        if (core != null) {
            JSONObject json = new JSONObject();
            // A null message leaves the message key out, because JSONObject.put removes a key
            // given null.
            try {
                json.put("level", "ERROR");
                json.put("message", message);
            } catch (JSONException ignored) {
            }
            core.addEventMessage(EventType.DebugLog, new EventMessage(json), null);
        }
    }

    public RecordingController getRecordingController() {
        return recordingController;
    }

    public void submitTask(Runnable task) {
        // The task runs on the core's executor inside ErrorReporter.runSafely, in the same way as
        // the lifecycle callbacks.
        executor.submit(() -> ErrorReporter.runSafely(task));
    }

    public SessionContext getCurrentSegment() {
        return currentSegment;
    }

    @Override
    public String getSessionId() {
        return currentSegment.sessionId;
    }

    void flushEvents() {
        try {
            // A failure is logged and not rethrown, so callers such as stop and shutdown carry on.
            persistence.flush();
        } catch (IOException e) {
            logger.error("Failed to flush events", e);
        }
    }

    private synchronized void switchSession(SessionContext next) {
        // The segment is replaced first, so new events go to the next session even when the
        // storage update fails; that failure is only logged, and the web views are still told.
        currentSegment = next;
        try {
            persistence.updateSession(next);
        } catch (PersistenceErrors.PersistenceError e) {
            logger.error("Failed to switch the stored session", e);
        }
        WebViewManager.setSession(next);
    }

    synchronized void resetSession() {
        // The current session's data is discarded before the new one takes over, and both steps
        // hold this core's lock, since switchSession synchronizes on the same object.
        persistence.discardSession(currentSegment);
        switchSession(new SessionContext(options.getAppId()));
    }

    /**
     * The ended session's batches stay queued; with clearState the user identity is cleared too.
     * No server is told (notifyServer has nothing to reach).
     */
    public void endSession(boolean notifyServer, boolean clearState, String reason) {
        logger.info("Ending session: " + reason);
        if (clearState) {
            userIdentifier.reset();
        }
        // The new session is built from the app ID alone, so nothing of the ended session carries
        // over, unlike startNewSession.
        switchSession(new SessionContext(options.getAppId()));
    }

    /**
     * A web view started a session under the given ids; recording goes on in it.
     */
    public void startNewSession(String recordingId, int sessionId) {
        SessionContext current = currentSegment;
        // Keeps the current project ID, UUID and properties, takes the given recording and session
        // IDs, and leaves the other fields null.
        switchSession(new SessionContext(current.projectId, recordingId, sessionId, current.getUuid(), null, current.getProperties(), null));
    }

    public void recordActivity(long activityTime) {
        // Only the current segment's last activity time changes.
        currentSegment.setLastActivityMillis(activityTime);
    }

    public void setSessionTag(String tag) {
        // The tag is stored even when no activity is resumed, and the resulting exception goes to
        // runSafely instead of reaching the caller.
        ErrorReporter.runSafely(() -> lifecycleTracker.setPageTag(tag));
    }

    public void addCustomEvent(CustomEvent event, Long timestamp) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", event.getName());
            // The property map becomes a nested JSON object, and a null name leaves the name key
            // out.
            json.put("properties", new JSONObject(event.getProperties()));
        } catch (JSONException ignored) {
        }
        addEventMessage(EventType.CustomEvent, new EventMessage(json), timestamp);
    }

    public void identify(String userId, Map traits, Boolean isAnonymous, Long timestamp) {
        // A null isAnonymous counts as false; when the identifier builds no request, nothing is
        // added.
        IdentifyRequest.IdentifyRequestBuilder request = userIdentifier.buildIdentifyRequest(userId, traits, Boolean.TRUE.equals(isAnonymous));
        if (request != null) {
            addEventAt(EventType.Identify, request, timestamp);
        }
    }

    /**
     * Where an exception happened: the current page.
     */
    public Map getExceptionContext() {
        Map context = new HashMap();
        // The page name comes from the lifecycle tracker's resumed activity and its page tag.
        context.put("page", lifecycleTracker.getCurrentPageName());
        return context;
    }

    public void addLog(String level, List args) {
        LogEvent.Level logLevel;
        try {
            // The level is matched case-insensitively and uppercased with Locale.ROOT, so the
            // device locale cannot change the letters: "warn" is looked up as "WARN", and a name
            // with no matching constant becomes UNRECOGNIZED.
            logLevel = LogEvent.Level.valueOf(level.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            logLevel = LogEvent.Level.UNRECOGNIZED;
        }
        addEvent(EventType.LogEvent, LogEvent.newBuilder().setLevel(logLevel).setBody(BodyFactory.ofJsonArray(new JSONArray(args))));
    }

    public void captureReduxAction(int storeId, int count, float duration, String stateDelta, String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("storeId", storeId);
            json.put("count", count);
            // The float is widened to double for JSONObject.put. A NaN or infinite duration makes
            // put throw, so stateDelta and action are left out while storeId and count stay.
            json.put("duration", (double) duration);
            json.put("stateDelta", stateDelta);
            json.put("action", action);
        } catch (JSONException ignored) {
        }
        addEventMessage(EventType.ReduxAction, new EventMessage(json), null);
    }

    public void captureReduxInitialState(int storeId, String state) {
        JSONObject json = new JSONObject();
        try {
            json.put("storeId", storeId);
            json.put("state", state);
        } catch (JSONException ignored) {
        }
        addEventMessage(EventType.ReduxInitialState, new EventMessage(json), null);
    }

    void onPendingTasksRun() {
        appStartTracker.flushPendingAppStart(this);
    }

    @Override
    public void start() {
        // Only marks the core active; unlike stop, nothing is flushed.
        active = true;
    }

    /**
     * The app went to the background: the gathered events are flushed.
     */
    @Override
    public void stop() {
        active = false;
        flushEvents();
    }

    @Override
    public void enqueueMessage(EventType eventType, EventProto.Builder eventBuilder, StackTraceElement[] stackTraceElements, boolean ifNotFiltered, List elements, Long timestamp) {
        // A null builder is dropped; otherwise the built message goes through enqueueEvent with
        // the same arguments.
        if (eventBuilder != null) {
            enqueueEvent(eventType, eventBuilder.build(), stackTraceElements, ifNotFiltered, elements, timestamp);
        }
    }

    /**
     * Stores the event in the current batch, with the given time or now. Dropped while paused,
     * after shutdown or for a blocked segment; a store over its cap stops recording.
     */
    @Override
    public void enqueueEvent(EventType eventType, EventMessage eventMessage, StackTraceElement[] stacktraceElements, boolean ifNotFiltered, List elements, Long timestamp) {
        // The segment is read once, so the blocked check and the event index below refer to the
        // same session even if switchSession runs meanwhile.
        SessionContext segment = currentSegment;
        // nextEventIndex is called only after these checks pass, so dropped events use up no
        // index.
        if (shutDown || recordingController.isPaused() || isBlocked(segment)) {
            return;
        }
        List frames = elements;
        // Raw stack elements take precedence over the given frames. Each element becomes a frame
        // with its file name, its class and method joined by a dot (for example
        // "com.example.Foo.bar"), and its line number.
        if (stacktraceElements != null) {
            frames = new ArrayList();
            for (StackTraceElement element : stacktraceElements) {
                frames.add(StackTrace.Frame.newBuilder()
                        .setFileName(element.getFileName())
                        .setFunctionName(element.getClassName() + "." + element.getMethodName())
                        .setLineNumber(element.getLineNumber())
                        .build());
            }
        }
        if (frames != null) {
            try {
                // toJson returns the message's own JSON object, so the stack trace is written into
                // eventMessage itself.
                eventMessage.toJson().put("stackTrace", EventProto.toJsonValue(frames));
            } catch (JSONException ignored) {
            }
        }
        Event event = new Event(eventType.toString(), timestamp != null ? timestamp : Clock.now(), segment.nextEventIndex(), eventMessage);
        try {
            persistence.addEvent(event);
        } catch (IOException e) {
            // A failed store stops recording, which shuts this core down; shutdown still flushes
            // before it clears the instance.
            logger.error("Failed to store a " + eventType + " event; recording stops.", e);
            recordingController.stopRecording();
        }
    }

    /**
     * User activity at the given time, also passed on to the web views.
     */
    @Override
    public void setTimestamp(long timestamp) {
        recordActivity(timestamp);
        WebViewManager.updateActivity(timestamp);
    }

    @Override
    public void reset() {
        resetSession();
    }

    @Override
    public Boolean isActive() {
        return active && !shutDown && !recordingController.isPaused();
    }

    /**
     * CPU time of this process as a percentage of the time since it started.
     */
    @Override
    public double getCpuUsage() {
        // Both values are in milliseconds. For example, 2,000 ms of CPU over 10,000 ms since start
        // gives 20.0, and a zero wall time returns 0 instead of dividing.
        long wall = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        return wall > 0 ? 100.0 * Process.getElapsedCpuTime() / wall : 0;
    }

    /**
     * Used heap as a percentage of the maximum heap.
     */
    @Override
    public double getMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free: with 64 MB total, 16 MB free and a 256 MB maximum, the
        // result is 48 / 256 × 100 = 18.75.
        return 100.0 * (runtime.totalMemory() - runtime.freeMemory()) / runtime.maxMemory();
    }
}

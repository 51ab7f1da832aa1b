package com.bravemex.core;

/**
 * The caller's controls over a running recording.
 */
public class RecordingController {
    private final BraveMexCore core;
    private volatile boolean paused = false;

    RecordingController(BraveMexCore core) {
        this.core = core;
    }

    /**
     * Moves the events gathered so far into the queue of finished batches.
     */
    public void flush() {
        core.flushEvents();
    }

    /**
     * Drops what the current session has not sent yet and starts a new session.
     */
    public void resetSession() {
        core.resetSession();
    }

    /**
     * Events are dropped until resumeRecording.
     */
    public void pauseRecording() {
        paused = true;
    }

    public void resumeRecording() {
        paused = false;
    }

    /**
     * Flushes and shuts the core down; a new initialize starts recording again.
     */
    public void stopRecording() {
        core.shutdown();
    }

    boolean isPaused() {
        return paused;
    }
}

/*
 * Contract for receiving event batches with their batch ids and server response data, and for
 * ending, limiting, pausing and resuming a session.
 */
package com.bravemex.core;

import app.persistence.ServerResponse;

import java.util.List;

public interface CoreEventSink {
    boolean isActive();

    void sendEvents(List events, List batchUuids, ServerResponse.ResponseData data);

    void setSessionLimit(Integer limitInMinutes);

    void endSession(boolean notifyEndSession, boolean waitForCompletion, String reason);

    void setUserKey(String key);

    void pauseRecording();

    void resumeRecording();
}

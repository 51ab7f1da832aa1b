/*
 * Owns the one open batch that incoming events are appended to, creating it through the storage
 * adapter on first use and swapping it on rotation. Each new batch gets a context built from the
 * current session and the next value of a sequence counter that starts at startingSequence.
 * rotateBatch and replaceBatch create the replacement before finishing the old batch, so if
 * creation throws, the old batch stays current and unfinished. rotateBatch returns the finished
 * batch to its caller.
 */
package app.persistence;

import com.bravemex.core.SessionContext;
import events.Event;
import logging.DiagnosticsSetup;
import logging.TaggedLogger;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class EventBatchManager {
    protected SessionContext session;
    private final BatchStorage adapter;
    private final AtomicInteger sequence;
    private final Object lock = new Object();
    private final DiagnosticsSetup logger = new TaggedLogger("persistence");
    private EventBatch currentBatch = null;

    public EventBatchManager(SessionContext segment, BatchStorage adapter, int startingSequence) {
        this.session = segment;
        this.adapter = adapter;
        this.sequence = new AtomicInteger(startingSequence);
    }

    private EventBatch createBatch() throws IOException {
        logger.debug("Creating a new batch for " + session.toDottedId());
        return adapter.newBatch(newBatchContext());
    }

    private BatchContext newBatchContext() {
        synchronized (lock) {
            // getAndIncrement returns the value before incrementing: with startingSequence 5, the
            // first batch gets 5 and the next gets 6.
            return new BatchContext(session, sequence.getAndIncrement());
        }
    }

    public synchronized void addEvent(Event event) throws IOException {
        if (currentBatch == null) {
            currentBatch = createBatch();
        }
        currentBatch.append(event);
    }

    synchronized EventBatch peekBatch() {
        return currentBatch;
    }

    public synchronized EventBatch rotateBatch() throws IOException {
        // While the current batch asks to defer rotation, nothing changes and null is returned;
        // null also comes back when no batch existed yet, after one is created.
        if ( currentBatch != null && currentBatch.shouldDeferRotation()){
            return null;
        }

        EventBatch oldBatch = currentBatch;
        currentBatch = createBatch();
        if (oldBatch != null) {
            oldBatch.finish();
        }

        return oldBatch;
    }


    synchronized void replaceBatch() throws IOException {
        logger.debug("Replacing current batch with new batch");

        if (currentBatch != null) {
            currentBatch.finish();
        }
        currentBatch = createBatch();
    }

    public boolean isInMemory() {
        return adapter instanceof InMemoryStorage;
    }

    public void discardBatch() throws IOException {
        if (currentBatch != null) {
            currentBatch.close();
        }
        currentBatch = null;
    }

    public synchronized void updateSession(SessionContext session) {
        synchronized (lock) {
            logger.debug("Updating session in EventBatchManager");
            this.session = session;
        }
    }
}

package app.persistence;

import com.bravemex.core.SessionContext;

import events.Event;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class PersistenceManager {
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes. The cast makes the multiply run in long.
     */
    private static final long MAX_SIZE = 50 * (long)1024 * 1024;
    private final logging.Logger logger = new logging.TaggedLogger("persistence");
    private SessionContext session;
    private final BatchQueue queue;
    private final EventBatchManager store;

    PersistenceManager(SessionContext session, BatchQueue queue, EventBatchManager store) {
        this.session = session;
        this.queue = queue;
        this.store = store;
    }

    // Throws if the current batch plus all queued batches exceed the allowed memory size
    private void checkMemoryLimit() throws IOException {
        // The limit is only enforced for a persistent store; otherwise addEvent never throws from
        // here.
        if (!store.isInMemory()) {
            EventBatch batch = store.peekBatch();
            // A missing current batch counts as 0 bytes, so only the queue total is compared.
            long batchSize = batch == null ? 0 : batch.getSize();
            long totalSize = batchSize + queue.getTotalSize();
            if (totalSize > MAX_SIZE) {
                throw new IOException("BraveMex is using too much memory. Disabling");
            }
        }
    }

    // Removes all queued batches that belong to the given session
    private synchronized void purgeBatches(SessionContext session) {
        Iterator<EventBatch> iterator = queue.iterator();
        while (iterator.hasNext()) {
            EventBatch batch = iterator.next();
            if (batch.context.matches(session)) {
                try {
                    // The size is subtracted before release, so the running total drops even if
                    // release throws.
                    queue.adjustTotalSize(-batch.getSize());
                    batch.release();
                }
                catch (Throwable e) {
                    logger.error("Failed to purge batch", e);
                }
                // The batch is removed even when release failed. Removing through the iterator
                // avoids a ConcurrentModificationException mid-loop.
                iterator.remove();
            }
        }
    }

    private synchronized void flushIfNeeded() throws IOException {
        EventBatch batch = store.peekBatch();
        // Only a non-empty batch is rotated into the queue; an absent or empty one is replaced
        // instead, so empty batches are never queued.
        if (batch != null && !batch.isEmpty()) {
            flush();
        }
        else {
            store.replaceBatch();
        }
    }

    public synchronized final void addEvent(Event event) throws IOException {
        // The event is stored before the check, so the event that crosses the limit is already
        // kept when the exception is thrown.
        store.addEvent(event);
        checkMemoryLimit();
    }

    List getBatches() {
        return queue.getBatches();
    }

    // Move the current batch from the store to the queue
    public synchronized void flush() throws IOException {
        EventBatch batch = store.rotateBatch();
        if (batch != null) {
            logger.info("Flushing event batch.");
            queue.addBatch(batch);
        } else {
            logger.info("Flushing skipped, no new event batch.");
        }
    }

    public synchronized EventBatch mergeBatches() {
        EventBatch batch = null;
        for (EventBatch next : (List<EventBatch>) queue.getBatches()) {
            if (batch == null) {
                batch = next;
            }
            else {
                // Check that sessions are compatible, and that we don't exceed the max payload size
                // Once we fail either of those, break out of the loop
                if (!batch.context.isCompatible(next.context)
                        || ((batch.getSize() + next.getSize()) > 10485760L)) break;
                batch = MergedEventBatch.merge(batch, next);
            }
        }

        return batch;
    }

    public long getTotalSize() {
        return queue.getTotalSize();
    }

    public SessionContext getSession() {
        return session;
    }

    // Return true if the session of the batch is in the same segment as the current session
    public boolean canUpload(EventBatch batch) {
        return session.sameSegmentAs(batch.getSession());
    }

    public synchronized void purgeBatch(EventBatch batch) {
        if (batch instanceof MergedEventBatch) {
            logger.debug("Purging a MergedEventBatch");
            for (EventBatch b : (List<EventBatch>) ((MergedEventBatch)batch).getBatches()) {
                // Recurses into nested merges, so every leaf batch is released and removed
                // individually.
                purgeBatch(b);
            }
        }
        else {
            logger.debug("Purging a single EventBatch " + batch.context.toString());
            try {
                batch.release();
            }
            catch (Throwable e) {
                logger.error("Failed to purge batch", e);
            }
            queue.removeBatch(batch);
        }
    }

    // discardSession clears both any events we have in the pipeline for this session as well as any previously stored
    // data for this session.
    public synchronized void discardSession(SessionContext session) {
        EventBatch batch = store.peekBatch();
        if (batch != null && batch.context.matches(session)) {
            try {
                store.discardBatch();
            }
            catch (Throwable e) {
                logger.error("Failed to purge current batch", e);
            }
        }
        // The current batch is dropped first, then the queued batches for the same session.
        purgeBatches(session);
    }

    // flushSession moves the events in the store to batches and then purges the batches that are for
    // this session.
    public synchronized void flushSession(SessionContext session) throws PersistenceErrors.PersistenceError {
        try {
            // Flushing first moves the current batch into the queue, so its events are purged
            // along with the earlier ones.
            flush();
            purgeBatches(session);
        }
        catch (IOException e) {
            // The IOException is replaced by a PersistenceError carrying only a fixed message.
            throw new PersistenceErrors.PersistenceError("persistenceError");
        }
    }

    // The session has changed, so pass it on to the EventBatchManager
    public void updateSession(SessionContext session) throws PersistenceErrors.PersistenceError {
        logger.info("Updating session in PersistenceManager");
        store.updateSession(session);
        this.session = session;
        try {
            // Runs after the store and field hold the new session, so a replacement batch is
            // created under it.
            flushIfNeeded();
        } catch (IOException e) {
            throw new PersistenceErrors.PersistenceError("persistenceError");
        }
    }
}

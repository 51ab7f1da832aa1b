/*
 * Collects event batches in a list and keeps totalSize as the sum of their getSize() values,
 * updated on every add and remove. The constructor filters its input: only batches with a size
 * above zero are queued, and the rest are closed, with a close failure only logged. getBatches and
 * iterator hand out the list itself, so changes made through them do not update totalSize.
 */
package app.persistence;

import logging.DiagnosticsSetup;
import logging.TaggedLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds finished batches and keeps a running total of their sizes.
 * Empty batches passed to the constructor are closed instead of queued.
 */
public class BatchQueue {
    private final List batches = new ArrayList();
    private long totalSize = 0;
    private final DiagnosticsSetup logger = new TaggedLogger("persistence");

    BatchQueue(List<EventBatch> batches) {
        for (EventBatch batch  : batches) {
            if (batch.getSize() > 0L) {
                this.addBatch(batch);
            } else {
                try {
                    batch.close();
                } catch (IOException err) {
                    // The failure is logged and the loop goes on, so one bad batch does not stop
                    // the rest from being queued.
                    logger.warn("Failed to purge empty batch: " + batch.context.toString());
                }
            }
        }
    }
    
    public void addBatch(EventBatch batch) {
        this.batches.add(batch);
        this.adjustTotalSize(batch.getSize());
    }

    public List getBatches() {
        return this.batches;
    }

    public long getTotalSize() {
        return this.totalSize;
    }
    
    public Iterator iterator() {
        return this.batches.iterator();
    }

    public void removeBatch(EventBatch batch) {
        this.batches.remove(batch);
        this.adjustTotalSize(-batch.getSize());
    }

    /**
     * diff may be negative; only the running total changes, never the list.
     */
    public void adjustTotalSize(long diff) {
        this.totalSize += diff;
    }
}

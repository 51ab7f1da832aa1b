/*
 * Joins two batches into one payload that writes, sizes and closes its parts in order, first part
 * then second. It takes its context from the first part. Appending throws an IOException, so the
 * parts must be filled before they are merged. The size is the sum of the parts: sizes 100 and 40
 * give 140.
 */
package app.persistence;

import events.Event;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;
import java.util.List;

/**
 * Two batches sent as one payload; it takes no events of its own.
 */
public class MergedEventBatch extends EventBatch {
    private final List<EventBatch> batches;

    private MergedEventBatch(EventBatch first, EventBatch second) {
        super(first.context);
        // A fixed-size list that always holds exactly the two parts.
        this.batches = Arrays.asList(first, second);
    }

    public static MergedEventBatch merge(EventBatch first, EventBatch second) {
        return new MergedEventBatch(first, second);
    }

    public List getBatches() {
        return batches;
    }

    @Override
    protected void writeEvent(Event event) throws IOException {
        throw new IOException("A merged batch takes no events");
    }

    @Override
    protected void writeTo(WritableByteChannel channel) throws IOException {
        for (EventBatch batch : batches) {
            batch.writeTo(channel);
        }
    }

    @Override
    public long getSize() {
        long size = 0;
        for (EventBatch batch : batches) {
            size += batch.getSize();
        }
        return size;
    }

    @Override
    public void close() throws IOException {
        for (EventBatch batch : batches) {
            batch.close();
        }
    }
}

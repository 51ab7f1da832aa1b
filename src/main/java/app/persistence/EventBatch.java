/*
 * Base for a batch of encoded events. Subclasses store events in writeEvent, write the stored data
 * in writeTo and report getSize. append is package-private and refuses events once finish has
 * marked the batch; finish itself writes nothing. A size of zero counts as empty, and release only
 * closes the batch.
 */
package app.persistence;

import com.bravemex.core.SessionContext;

import events.Event;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/**
 * A run of encoded events of one session segment. A finished batch takes no more events.
 */
public abstract class EventBatch implements Closeable {
    public final BatchContext context;
    private boolean finished = false;

    public EventBatch(BatchContext context) {
        this.context = context;
    }

    protected abstract void writeEvent(Event event) throws IOException;

    protected abstract void writeTo(WritableByteChannel channel) throws IOException;

    public abstract long getSize();

    @Override
    public abstract void close() throws IOException;

    protected byte[] encode(Event event) {
        return event.encode();
    }

    void append(Event event) throws IOException {
        // Checked here rather than in writeEvent, so every subclass refuses events after finish.
        if (finished) {
            throw new IOException("Batch " + context + " is already finished");
        }
        writeEvent(event);
    }

    protected void finish() throws IOException {
        finished = true;
    }

    boolean isEmpty() {
        return getSize() == 0;
    }

    boolean shouldDeferRotation() {
        // Rotation is never deferred unless a subclass overrides this.
        return false;
    }

    /**
     * Drops the stored events. getSize() still answers the size they had.
     */
    protected void release() throws IOException {
        close();
    }

    public SessionContext getSession() {
        return context.getSession();
    }
}

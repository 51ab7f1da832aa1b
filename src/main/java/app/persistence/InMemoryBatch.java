/*
 * Keeps a batch's encoded events in an in-memory byte buffer instead of a file, so its size is the
 * count of encoded bytes written so far.
 */
package app.persistence;

import events.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class InMemoryBatch extends EventBatch {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public InMemoryBatch(BatchContext context) {
        super(context);
    }

    @Override
    protected void writeEvent(Event event) throws IOException {
        byte[] eventData = encode(event);
        buffer.write(eventData);
    }

    @Override
    protected void writeTo(WritableByteChannel channel) throws IOException {
        // toByteArray takes a copy, so events appended after this point are not part of this
        // write.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer.toByteArray());
        channel.write(byteBuffer);
    }

    @Override
    public long getSize() {
        return buffer.size();
    }

    @Override
    public void close() {
        // No need to do anything, as we are simply storing in memory.
    }
}

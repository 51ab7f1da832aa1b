/*
 * Persists event batches as files under the DiskStore's directory and rebuilds them on a later
 * run. newBatch and loadBatch wrap a batch file in a DiskBatch that appends encoded events;
 * listBatches walks the directory tree and recovers each batch's context from its path. All
 * DiskBatch instances share the usedBytes counter: writes add to it and release subtracts, and
 * each write is checked against DiskStore.fits before anything reaches the disk.
 */
package disk;

import app.persistence.BatchContext;
import app.persistence.BatchStorage;
import app.persistence.EventBatch;
import app.persistence.UserType;

import com.bravemex.core.SessionContext;

import events.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import time.Clock;

/**
 * Keeps each batch in a file at <directory>/<session storage path>/<batch number>, so a later run
 * lists the batches again with their sessions.
 */
public class DiskBatchStorage implements BatchStorage {
    private final DiskStore store;
    /**
     * Bytes held by the batch files, counted once here and then kept up to date.
     */
    private final AtomicLong usedBytes;

    public DiskBatchStorage(DiskStore store) {
        this.store = store;
        // Counts every file under the directory, whether or not it is a batch; a missing directory
        // counts as 0 because File.length() returns 0 for a path that does not exist.
        this.usedBytes = new AtomicLong(sizeOf(store.getDirectory()));
    }

    private File fileFor(BatchContext context) {
        // The session's storage path and the batch number form the relative path, so sequence 7
        // ends in "/7".
        return new File(store.getDirectory(), context.getSession().toStoragePath() + "/" + context.getSequence());
    }

    @Override
    public EventBatch loadBatch(BatchContext context) throws IOException {
        File file = fileFor(context);
        // isFile() is false both for a missing path and for a directory, and either case is
        // reported as a missing batch.
        if (!file.isFile()) {
            throw new IOException("No stored batch " + context);
        }
        return new DiskBatch(context, file);
    }

    /**
     * A file whose path does not name a session segment and batch number makes listing fail.
     */
    @Override
    public List listBatches() throws IOException {
        List batches = new ArrayList();
        collect(store.getDirectory(), batches);
        return batches;
    }

    private void collect(File directory, List batches) throws IOException {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        // File ordering compares pathnames as text, so batch "10" is listed before batch "9".
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, batches);
            } else {
                batches.add(new DiskBatch(contextOf(child), child));
            }
        }
    }

    private BatchContext contextOf(File file) throws IOException {
        // With a relative path of "p/a/s/abc/3/def/12", n is 7 and parts[2] is "s". That gives
        // project "p/a", the fields "abc", 3 and "def", and batch number 12.
        String relative = store.getDirectory().toURI().relativize(file.toURI()).getPath();
        String[] parts = relative.split("/");
        int n = parts.length;
        try {
            if (n < 6 || !parts[n - 5].equals("s")) {
                // Throwing here reuses the catch below, so a path with the wrong layout and a
                // non-numeric segment both become the same IOException.
                throw new NumberFormatException();
            }
            String projectId = String.join("/", Arrays.copyOfRange(parts, 0, n - 5));
            long now = Clock.now();
            // Only the four path segments come from disk; every other argument is a constant, null
            // or the current Clock time.
            SessionContext session = new SessionContext(projectId, parts[n - 4], Integer.parseInt(parts[n - 3]), parts[n - 2], 0, now, now, null, null, null, null, null, true, null, null, now, UserType.ANONYMOUS, null);
            return new BatchContext(session, Integer.parseInt(parts[n - 1]));
        } catch (NumberFormatException e) {
            throw new IOException("Unrecognized batch file " + relative);
        }
    }

    @Override
    public EventBatch newBatch(BatchContext context) throws IOException {
        File file = fileFor(context);
        File parent = file.getParentFile();
        // mkdirs() returns false when the directory already exists, so isDirectory() is checked
        // first and only a real failure to create it throws.
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Unable to create " + parent);
        }
        // No file is created yet; the first writeEvent creates it. If a file already exists at
        // this path, its length is counted and new events are appended to it.
        return new DiskBatch(context, file);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private class DiskBatch extends EventBatch {
        private final File file;
        private FileOutputStream output;
        private long size;

        DiskBatch(BatchContext context, File file) {
            super(context);
            this.file = file;
            // The size starts from the bytes already on disk, so releasing a loaded batch
            // subtracts them from usedBytes as well.
            this.size = file.length();
        }

        @Override
        protected void writeEvent(Event event) throws IOException {
            byte[] data = encode(event);
            // The check runs before any byte is written, so a rejected event leaves the file and
            // counters unchanged; with 900 bytes used, 200 new and a limit of 1000, the write is
            // refused.
            if (!store.fits(usedBytes.get(), data.length)) {
                throw new IOException("Disk quota exceeded");
            }
            if (output == null) {
                // The stream opens in append mode on the first write, which creates the file, and
                // then stays open until close().
                output = new FileOutputStream(file, true);
            }
            output.write(data);
            output.flush();
            size += data.length;
            usedBytes.addAndGet(data.length);
        }

        @Override
        protected void writeTo(WritableByteChannel channel) throws IOException {
            // The whole current file is read into one buffer and handed to the channel.
            channel.write(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        protected void finish() throws IOException {
            super.finish();
            // output is reset to null here, so a write after finish would reopen the file in
            // append mode.
            close();
        }

        @Override
        public void close() throws IOException {
            if (output != null) {
                output.close();
                output = null;
            }
        }

        @Override
        protected void release() throws IOException {
            close();
            // A batch that was never written has no file, and usedBytes is left alone; if the
            // delete fails, the exception is thrown before the counter is reduced.
            if (file.exists()) {
                if (!file.delete()) {
                    throw new IOException("Unable to delete " + file);
                }
                usedBytes.addAndGet(-size);
            }
        }
    }
}

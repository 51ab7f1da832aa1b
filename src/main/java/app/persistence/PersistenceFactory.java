package app.persistence;

import com.bravemex.core.BraveMexOptions;
import com.bravemex.core.SessionContext;

import java.io.File;
import java.io.IOException;

/**
 * Builds the persistence manager with its queue and batch manager, whose constructors are
 * package-private.
 */
public abstract class PersistenceFactory {

    /**
     * Batches a previous run left in storage are queued again.
     */
    public static PersistenceManager create(SessionContext session, File baseDir, BraveMexOptions options) throws StorageException {
        BatchStorage storage = new StorageFactory().createStorage(baseDir, options);
        BatchQueue queue;
        try {
            queue = new BatchQueue(storage.listBatches());
        } catch (IOException e) {
            throw new StorageException("Failed to list stored batches", e);
        }
        return new PersistenceManager(session, queue, new EventBatchManager(session, storage, 0));
    }
}

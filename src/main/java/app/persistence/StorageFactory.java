/*
 * Chooses the batch storage backend: disk storage when the options enable it and setup completes,
 * otherwise in-memory storage. Disk setup loads the store configuration from the base directory,
 * creates its directory and sets a quota before wrapping it.
 */
package app.persistence;

import com.bravemex.core.BraveMexOptions;
import disk.DiskBatchStorage;
import disk.DiskStore;
import disk.DiskStoreLoader;
import logging.DiagnosticsSetup;
import logging.TaggedLogger;
import util.DirectoryUtil;

import java.io.File;
import java.io.IOException;

public class StorageFactory {
    private final DiagnosticsSetup logger = new TaggedLogger("persistence");

    private BatchStorage createMemoryStorage() {
        return new InMemoryStorage();
    }

    private BatchStorage createDiskStorage(File baseDir) throws IOException {
        DiskStore config = new DiskStoreLoader(baseDir).load();
        DirectoryUtil.of(config.getDirectory()).create();
        // 1024 * 1024 * 100 evaluates to 104,857,600, well within int range; setQuota decides how
        // it and 0.15 are applied.
        config.setQuota(1024 * 1024 * 100, 0.15);
        return new DiskBatchStorage(config);
    }

    /**
     * Never returns null; disk storage is used only when options.isDiskPersistenceEnabled() is true and setup succeeds.
     */
    public BatchStorage createStorage(File baseDir, BraveMexOptions options) {
        // Attempt to initialize disk write, else fall back to memory.
        if (options.isDiskPersistenceEnabled()) {
            try {
                return this.createDiskStorage(baseDir);
            } catch (Throwable e) {
                logger.error("Failed to initialize Disk adapter", e);
            }
        } else {
            logger.info("Disk persistence is disabled.");
        }

        return createMemoryStorage();
    }
}

/*
 * Builds the DiskStore rooted at the "batches" subdirectory of a base directory, rejecting a null
 * or plain-file base. A base that does not exist yet passes, and nothing is created here.
 */
package disk;

import java.io.File;
import java.io.IOException;

/**
 * Finds the batch directory under the base directory.
 */
public class DiskStoreLoader {
    private final File baseDir;

    public DiskStoreLoader(File baseDir) {
        this.baseDir = baseDir;
    }

    public DiskStore load() throws IOException {
        if (baseDir == null || baseDir.isFile()) {
            throw new IOException("No usable base directory: " + baseDir);
        }
        return new DiskStore(new File(baseDir, "batches"));
    }
}

package disk;

import java.io.File;

/**
 * The batch directory and its quota: at most maxBytes, and at most the given share of the
 * space still free on the volume.
 */
public class DiskStore {
    private final File directory;
    private long maxBytes = Long.MAX_VALUE;
    private double maxFreeShare = 1.0;

    DiskStore(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    public void setQuota(int maxBytes, double maxFreeShare) {
        this.maxBytes = maxBytes;
        this.maxFreeShare = maxFreeShare;
    }

    /**
     * True while the stored bytes plus the given amount stay within the quota.
     */
    boolean fits(long usedBytes, long moreBytes) {
        long limit = Math.min(maxBytes, (long) (directory.getUsableSpace() * maxFreeShare));
        return usedBytes + moreBytes <= limit;
    }
}

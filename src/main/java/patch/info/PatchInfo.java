package patch.info;

public class PatchInfo {
    public static final PatchInfo DEFAULT = new PatchInfo(0x2000000L, 10);
    @O6.c_2("patchNum")
    private final int count;
    @O6.c_2("patchSize")
    private final long size;
    @O6.c_2("patchVer")
    private final String version;

    /**
     * Every instance built here, DEFAULT included, gets version "0"; only size and count vary.
     */
    public PatchInfo(long size, int count) {
        version = "0";
        this.size = size;
        this.count = count;
    }

    public String getVersion() {
        return version;
    }

    public long getSize() {
        return size;
    }

    public int getCount() {
        return count;
    }
}

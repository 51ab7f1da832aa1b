/*
 * Immutable patch description whose fields map to the JSON keys patchNum, patchSize and patchVer
 * through Gson.
 */
package patch.info;

import com.google.gson.annotations.SerializedName;

public class PatchInfo {
    /**
     * 0x2000000L is 33,554,432; note the constructor takes size before count.
     */
    public static final PatchInfo DEFAULT = new PatchInfo(0x2000000L, 10);
    @SerializedName("patchNum")
    private final int count;
    @SerializedName("patchSize")
    private final long size;
    @SerializedName("patchVer")
    private final String version;

    public PatchInfo(long size, int count) {
        // Every instance built by this constructor gets version "0".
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

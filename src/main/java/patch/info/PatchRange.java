/*
 * Immutable pair of from and to strings.
 */
package patch.info;

public class PatchRange {
    public final String from;
    public final String to;

    public PatchRange(String from, String to) {
        this.from = from;
        this.to = to;
    }
}

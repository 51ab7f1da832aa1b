/*
 * Mutable manifest shape: label, path and an untyped entries list, each entry with size, name and
 * attributes.
 */
package patch.info;

import java.util.List;
import java.util.Map;

public abstract class PatchManifest {
    public String label;
    public String path;
    public List entries;

    public abstract static class PatchEntry {
        public long size;
        public String name;
        public Map attributes;
    }
}

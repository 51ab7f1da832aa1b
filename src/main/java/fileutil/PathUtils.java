package fileutil;

import android.content.Context;

/**
 * Paths under the app's private storage.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** The app's private files directory. */
    public static String getBaseDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}

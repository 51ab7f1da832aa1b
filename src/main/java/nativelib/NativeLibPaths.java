/*
 * Builds, once when the class loads, the base directory path with a trailing separator and the
 * libVdr.so path inside it.
 */
package nativelib;

import appcontext.AppContext;
import fileutil.PathUtils;

import java.io.File;

public abstract class NativeLibPaths {
    public static final String libDirPath;
    public static final String libVdrPath;

    static {
        libDirPath = PathUtils.getBaseDir(AppContext.get()) + File.separator;
        libVdrPath = PathUtils.getBaseDir(AppContext.get()) + File.separator + "libVdr.so";
    }
}

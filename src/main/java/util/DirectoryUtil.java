package util;

import java.io.File;
import java.io.IOException;

public class DirectoryUtil {
    private final File directory;

    private DirectoryUtil(File directory) {
        this.directory = directory;
    }

    public static DirectoryUtil of(File directory) {
        return new DirectoryUtil(directory);
    }

    /**
     * Creates the directory and its parents; throws when it still is not a directory.
     */
    public File create() throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Unable to create directory " + directory);
        }
        return directory;
    }
}

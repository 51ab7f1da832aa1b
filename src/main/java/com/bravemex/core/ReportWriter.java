/*
 * Declares three operations: serializing a throwable to bytes, appending text to a file and
 * sending bytes.
 */
package com.bravemex.core;

import java.io.File;
import java.io.IOException;

public interface ReportWriter {
    byte[] serializeThrowable(Throwable throwable);

    boolean writeToFile(File file, String toAppend) throws IOException;

    boolean send(byte[] toSend);
}

// Stand-in for the bundled SDK's file-backed writer: appends to a report file, made if missing.
package io.keen.client.java;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Unlike the library's FileEventStore, which keeps events in a directory, this is a file writer.
 */
public class FileEventStore extends FileWriter {
    public FileEventStore(File file) throws IOException {
        super(file, true);
    }
}

/*
 * A package-private final subclass of the Keen client's FileEventStore that only passes the given
 * file to the superclass constructor.
 */
package com.app.support;

import java.io.File;
import java.io.IOException;

final class FileBackedWriter extends io.keen.client.java.FileEventStore {

    public FileBackedWriter(File reportFile) throws IOException {
        super(reportFile);
    }

}

package com.app.support;

import java.io.File;
import java.io.IOException;

final class FileBackedWriter extends io.a.a.a.b_2 {

    /**
     * Passes the report file straight to the superclass; any IOException it throws reaches the
     * caller.
     */
    public FileBackedWriter(File reportFile) throws IOException {
        super(reportFile);
    }

}

// Stand-in for the bundled SDK's file-backed writer: appends to a report file, made if missing.
package io.a.a.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class b_2 extends FileWriter {
    public b_2(File file) throws IOException {
        super(file, true);
    }
}

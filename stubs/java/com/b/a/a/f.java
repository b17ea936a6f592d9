// Stand-in for the bundled JSON library's generator: writes fields and values as JSON text.
package com.b.a.a;

import java.io.IOException;

public class f {
    private final Appendable out;
    private boolean first = true;

    public f(Appendable out) {
        this.out = out;
    }

    /** Writes a field name. */
    public void a(String name) throws IOException {
        if (!first) out.append(',');
        first = false;
        b(name);
        out.append(':');
    }

    /** Writes a string value. */
    public void b(String value) throws IOException {
        out.append('"');
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        out.append('"');
    }

    /** Writes a literal value: a number, true, false or null. */
    public void c(String literal) throws IOException {
        out.append(literal);
    }
}

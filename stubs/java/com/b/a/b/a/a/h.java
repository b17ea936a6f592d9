// Stand-in for the bundled JSON library's value writer: b is its type detector, c its generator
// (set per operation by a(generator)). Dates are written as epoch milliseconds by default.
package com.b.a.b.a.a;

import com.b.a.a.f;

import java.io.IOException;
import java.util.Date;

public class h {
    protected final int a;
    protected final j b;
    protected final f c;

    public h(int features, j typeDetector, Object treeCodec) {
        a = features;
        b = typeDetector;
        c = null;
    }

    protected h(h base, f generator) {
        a = base.a;
        b = base.b;
        c = generator;
    }

    /** A writer for one operation on the given generator. */
    public h a(f generator) {
        return new h(this, generator);
    }

    /** Writes a named field of any value. */
    public void a(String name, Object value) throws IOException {
        if (value == null) {
            c.a(name);
            c.c("null");
            return;
        }
        switch (b.a(value.getClass())) {
            case j.DATE:
                a(name, (Date) value);
                break;
            case j.NUMBER:
            case j.BOOLEAN:
                c.a(name);
                c.c(value.toString());
                break;
            default:
                b(name, value.toString());
                break;
        }
    }

    /** Writes a string value. */
    public void a(String value) throws IOException {
        c.b(value);
    }

    /** Writes a date value. */
    public void a(Date value) throws IOException {
        c.c(Long.toString(value.getTime()));
    }

    /** Writes a named date field. */
    public void a(String name, Date value) throws IOException {
        c.a(name);
        a(value);
    }

    /** Writes a named string field. */
    public void b(String name, String value) throws IOException {
        c.a(name);
        a(value);
    }
}

package com.app.support;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class IsoDateFactory extends com.b.a.b.a.a_2 {
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only inside
     * formatDate's lock. Z writes the offset without a colon, for example +0900.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    static class IsoDateWriter extends com.b.a.b.a.a.h {
        public IsoDateWriter(int featureFlags, com.b.a.b.a.a.j api) {
            super(featureFlags, api, null);
        }
        private IsoDateWriter(IsoDateWriter _writer, com.b.a.a.f g) {
            super(_writer, g);
        }
        @Override
        public final void a(String nodeName, Object value) throws IOException {
            // A null value goes to the superclass unchanged, before any type lookup.
            if (value == null) {
                super.a(nodeName, (Object) null);
                return;
            }
            // Values whose type code is 28, 29 or 30 are written as their toString() text; every
            // other type goes to the superclass.
            switch(b.a(value.getClass())) {
                case 28:
                case 29:
                case 30:
                    b(nodeName, value.toString());
                    break;
                default:
                    super.a(nodeName, value);
                    break;
            }
        }
        @Override
        public final void a(Date v) throws IOException {
            a(formatDate(v));
        }
        @Override
        public final void a(String fieldName, Date value) throws IOException {
            a(fieldName, formatDate(value));
        }
        @Override
        public final com.b.a.b.a.a.h a(com.b.a.a.f gen) {
            // A subclass would get back a plain IsoDateWriter and lose its own behaviour, so
            // subclasses must override this.
            if(getClass() != IsoDateWriter.class) {
                throw new IllegalStateException("Sub-classes MUST override perOperationInstance(...)");
            }
            return new IsoDateWriter(this, gen);
        }
        private static String formatDate(Date date) {
            // Locking on the class object also serializes with any other code that locks
            // SimpleDateFormat.class.
            synchronized(SimpleDateFormat.class) {
                return dateFormat.format(date);
            }
        }
    }
    @Override
    public final com.b.a.b.a.a.h a(int features) {
        return new IsoDateWriter(features, com.b.a.b.a.a.j.a(features));
    }
}

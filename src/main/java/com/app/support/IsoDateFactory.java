/*
 * Extends jackson-jr's JSON so that its default writer is IsoDateWriter. IsoDateWriter writes Date
 * values as strings in the pattern held by one shared SimpleDateFormat, and writes UUID, URL and
 * URI values as their toString text. _defaultWriter builds the base writer from the feature bits,
 * and perOperationInstance then copies it for each JsonGenerator. All date formatting goes through
 * formatDate, so the shared formatter is only ever used under a lock.
 */
package com.app.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.TreeCodec;
import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.ob.impl.JSONWriter;
import com.fasterxml.jackson.jr.ob.impl.TypeDetector;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class IsoDateFactory extends JSON {
    /**
     * SimpleDateFormat is not thread-safe, so this single instance is only touched inside
     * formatDate's synchronized block; the Z letter writes a numeric offset such as +0000.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    static class IsoDateWriter extends JSONWriter {
        public IsoDateWriter(int featureFlags, TypeDetector api) {
            super(featureFlags, api, null);
        }
        private IsoDateWriter(IsoDateWriter _writer, JsonGenerator g) {
            super(_writer, g);
        }
        @Override
        public final void writeField(String nodeName, Object value) throws IOException {
            // A null value goes straight to the superclass because the switch below calls
            // value.getClass(), which would throw on null.
            if (value == null) {
                super.writeField(nodeName, null);
                return;
            }
            // UUIDs, URLs and URIs are written as their toString() text; every other type goes to
            // the superclass.
            switch(_typeDetector.findFullType(value.getClass())) {
                case TypeDetector.SER_UUID:
                case TypeDetector.SER_URL:
                case TypeDetector.SER_URI:
                    writeStringField(nodeName, value.toString());
                    break;
                default:
                    super.writeField(nodeName, value);
                    break;
            }
        }
        @Override
        public final void writeDateValue(Date v) throws IOException {
            writeStringValue(formatDate(v));
        }
        @Override
        public final void writeDateField(String fieldName, Date value) throws IOException {
            // The formatted date is a String, so writeField sends it to the default branch and the
            // superclass writes it as a plain string field.
            writeField(fieldName, formatDate(value));
        }
        @Override
        public final JSONWriter perOperationInstance(JsonGenerator gen) {
            // A subclass that did not override this would be copied as a plain IsoDateWriter and
            // lose its own behaviour, so that case throws instead.
            if(getClass() != IsoDateWriter.class) {
                throw new IllegalStateException("Sub-classes MUST override perOperationInstance(...)");
            }
            return new IsoDateWriter(this, gen);
        }
        private static String formatDate(Date date) {
            // The lock is the class-wide monitor of SimpleDateFormat, so date formatting is
            // serialized across every writer instance.
            synchronized(SimpleDateFormat.class) {
                return dateFormat.format(date);
            }
        }
    }
    @Override
    protected final JSONWriter _defaultWriter(int features, TreeCodec treeCodec) {
        return new IsoDateWriter(features, TypeDetector.forWriter(features));
    }
}

/*
 * Unit tests for three bundled helpers: session id renewal across pauses, switching the SDK's
 * java.util.logging logger, and a JSON writer that emits dates as ISO text. Each test drives the
 * object directly and uses reflection to reach state that has no accessor.
 */
package com.app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.jr.ob.impl.JSONWriter;
import com.lge.cic.mall.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class BundledSupportTest {

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void session_renewsOnlyAfterMoreThanTenSecondsPaused_andIsNullWhilePaused() {
        SessionId session = new SessionId();
        assertNull(session.getSessionId());
        session.renewSession();
        String first = session.getSessionId();
        assertNotNull(first);
        session.pauseSession();
        assertNull(session.getSessionId());
        // A renewal right after a pause keeps the same id, because the pause was far shorter than
        // ten seconds.
        session.renewSession();
        assertEquals(first, session.getSessionId());
        session.pauseSession();
        // Backdating pausedAt by 10001 ms, one more than ten seconds, makes the next renewal issue
        // a new id.
        ReflectionHelpers.setField(session, "pausedAt", System.currentTimeMillis() - 10_001);
        session.renewSession();
        assertNotEquals(first, session.getSessionId());
    }

    @Test
    public void logBridge_switchesTheSdkLoggerOnAndOff() {
        // The logger is read from the SDK's private static field so its level and handlers can be
        // checked.
        Logger logger = ReflectionHelpers.getStaticField(io.keen.client.java.KeenLogging.class, "LOGGER");
        LogBridge.enableLogging();
        assertTrue(LogBridge.isActive());
        assertEquals(Level.ALL, logger.getLevel());
        assertEquals(1, logger.getHandlers().length);
        LogBridge.disableLogging();
        assertFalse(LogBridge.isActive());
        assertEquals(Level.OFF, logger.getLevel());
        LogBridge.enableLogging();
        // Enabling again still leaves exactly one handler, so enableLogging does not add a
        // duplicate on each call.
        assertEquals(1, logger.getHandlers().length);
    }

    @Test
    public void isoDateWriter_writesDatesAsIsoText_andSpecialTypesAsText() throws Exception {
        StringWriter out = new StringWriter();
        JsonGenerator generator = new JsonFactory().createGenerator(out);
        generator.writeStartObject();
        // The writer is bound to a generator that has already opened the object, so each
        // writeField adds one member to it.
        JSONWriter writer = new IsoDateFactory()._defaultWriter(0, null).perOperationInstance(generator);
        Date date = new Date(0);
        UUID id = new UUID(1, 2);
        writer.writeField("when", date);
        writer.writeField("id", id);
        // A null value writes no member at all, which is why the expected text has no none key.
        writer.writeField("none", null);
        writer.writeField("n", 3);
        generator.writeEndObject();
        generator.flush();
        String iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date);
        assertEquals("{\"when\":\"" + iso + "\",\"id\":\"" + id + "\",\"n\":3}", out.toString());
    }
}

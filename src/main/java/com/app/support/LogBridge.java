package com.app.support;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogBridge {

    private static final String TAG = "k";

    private static volatile boolean enabled;
    private static volatile boolean active;

    /**
     * enabled is set only after the handler attaches, so a failed attempt is retried on the next
     * call. active is set and h.a() runs even when attaching failed.
     */
    public static synchronized void enableLogging() {
        if (!enabled) {
            try {
                // The field must be static and hold a java.util.logging.Logger, because get(null)
                // reads it without an instance and it becomes the target of addHandler.
                Field loggerField = io.a.a.a.h.class.getDeclaredField("a");
                loggerField.setAccessible(true);
                Handler forwardingHandler = new ForwardingHandler();
                Method addHandler = Logger.class.getDeclaredMethod("addHandler", Handler.class);
                addHandler.invoke(loggerField.get(null), forwardingHandler);
                enabled = true;
            } catch (NoSuchFieldException e) {
                org.a.a.a.a_2.b(TAG, "enableLogging failed", e);
            } catch (NoSuchMethodException e) {
                org.a.a.a.a_2.b(TAG, "enableLogging failed", e);
            } catch (InvocationTargetException e) {
                org.a.a.a.a_2.b(TAG, "enableLogging failed", e);
            } catch (IllegalAccessException e) {
                org.a.a.a.a_2.b(TAG, "enableLogging failed", e);
            }
        }
        active = true;
        io.a.a.a.h.a();
    }

    /**
     * The forwarding handler stays attached; only the active flag and the h.b() call change. This
     * method is not synchronized with enableLogging.
     */
    public static void disableLogging() {
        active = false;
        io.a.a.a.h.b();
    }

    /**
     * Return whether the log bridge is active.
     */
    public static boolean isActive() {
        return active;
    }

    static final class ForwardingHandler extends Handler {
        @Override
        public void close() throws SecurityException {
            // ignored
        }

        @Override
        public void flush() {
            // ignored
        }

        @Override
        public void publish(LogRecord record) {
            // Only the message text is forwarded; the record's level, parameters and thrown
            // exception are dropped.
            org.a.a.a.a_2.a(TAG, record.getMessage());
        }
    }

}

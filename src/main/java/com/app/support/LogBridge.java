package com.app.support;

import io.keen.client.java.KeenLogging;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.komamitsu.android.util.Log;

public class LogBridge {

    private static final String TAG = "k";

    private static volatile boolean enabled;
    private static volatile boolean active;

    /**
     * enabled is set only after the handler attaches, so a failed attempt is retried on the next
     * call. active is set and KeenLogging.enableLogging() runs even when attaching failed.
     */
    public static synchronized void enableLogging() {
        if (!enabled) {
            try {
                // The field must be static and hold a java.util.logging.Logger, because get(null)
                // reads it without an instance and it becomes the target of addHandler.
                Field loggerField = KeenLogging.class.getDeclaredField("LOGGER");
                loggerField.setAccessible(true);
                Handler forwardingHandler = new ForwardingHandler();
                Method addHandler = Logger.class.getDeclaredMethod("addHandler", Handler.class);
                addHandler.invoke(loggerField.get(null), forwardingHandler);
                enabled = true;
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "enableLogging failed", e);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "enableLogging failed", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "enableLogging failed", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "enableLogging failed", e);
            }
        }
        active = true;
        KeenLogging.enableLogging();
    }

    /**
     * The forwarding handler stays attached; only the active flag and the
     * KeenLogging.disableLogging() call change. This method is not synchronized with enableLogging.
     */
    public static void disableLogging() {
        active = false;
        KeenLogging.disableLogging();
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
            Log.d(TAG, record.getMessage());
        }
    }

}

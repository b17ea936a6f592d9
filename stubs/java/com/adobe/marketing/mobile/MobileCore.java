// Stand-in for the Adobe SDK's core (the Adobe servers can't be had): it keeps its settings and
// registered extensions and records, in events, what the app asks of it.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MobileCore {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    static final List<String> extensions = Collections.synchronizedList(new ArrayList<>());
    private static Application application;
    private static String appId;
    private static LoggingMode loggingMode = LoggingMode.ERROR;

    /** Sets the application. */
    public static void a(Application app) {
        application = app;
        events.add("setApplication");
    }

    /** The application. */
    public static Application c() {
        return application;
    }

    public static void a(LoggingMode mode) {
        loggingMode = mode;
    }

    /** Configures with the launch environment id. */
    public static void a(String environmentId) {
        appId = environmentId;
        events.add("configureWithAppID:" + environmentId);
    }

    /** Starts the SDK; the callback hears once the registered extensions are running. */
    public static void a(AdobeCallback<?> callback) {
        if (application == null) {
            if (callback instanceof AdobeCallbackWithError) {
                ((AdobeCallbackWithError<?>) callback).fail(AdobeError.UNEXPECTED_ERROR);
            }
            return;
        }
        events.add("start:" + extensions);
        callback.call(null);
    }

    /** Sets the advertising identifier. */
    public static void b(String advertisingId) {
        events.add("setAdvertisingIdentifier:" + advertisingId);
    }

    /** Lifecycle start. */
    public static void d() {
        events.add("lifecycleStart");
    }

    /** Lifecycle pause. */
    public static void e() {
        events.add("lifecyclePause");
    }

}

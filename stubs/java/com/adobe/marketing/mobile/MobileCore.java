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

    public static void setApplication(Application app) {
        application = app;
        events.add("setApplication");
    }

    public static Application getApplication() {
        return application;
    }

    public static void setLogLevel(LoggingMode mode) {
        // The level is only stored; nothing in this stub logs.
        loggingMode = mode;
    }

    /** Configures with the launch environment id. */
    public static void configureWithAppID(String environmentId) {
        appId = environmentId;
        // Only recorded: no remote configuration is fetched, unlike the real SDK, which downloads
        // the configuration for that id.
        events.add("configureWithAppID:" + environmentId);
    }

    /** Starts the SDK; the callback hears once the registered extensions are running. */
    public static void start(AdobeCallback<?> callback) {
        if (application == null) {
            if (callback instanceof AdobeCallbackWithError) {
                ((AdobeCallbackWithError<?>) callback).fail(AdobeError.UNEXPECTED_ERROR);
            }
            return;
        }
        events.add("start:" + extensions);
        callback.call(null);
    }

    public static void setAdvertisingIdentifier(String advertisingId) {
        events.add("setAdvertisingIdentifier:" + advertisingId);
    }

    public static void lifecycleStart() {
        events.add("lifecycleStart");
    }

    public static void lifecyclePause() {
        events.add("lifecyclePause");
    }

}

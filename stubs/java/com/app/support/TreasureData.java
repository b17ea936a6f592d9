// Stand-in for the event SDK's entry (its servers can't be had): it keeps its settings, a session
// (SessionId) and the events it is given, and calls back as the SDK would. Until it is initialised
// with an API key its text says Null, which the app reads as "disabled".
package com.app.support;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TreasureData {
    private static TreasureData instance = new TreasureData();
    private static String endpoint;
    private static String encryptionKey;
    private static boolean compression;

    public Context context;
    public String defaultTable;
    public boolean autoAppendUniqId;
    public boolean appLifecycleEventEnabled;
    private String apiKey;
    private String database;
    private boolean lifecycleStarted;
    private final SessionId session = new SessionId();
    public final List<Map<String, Object>> pending = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> uploaded = Collections.synchronizedList(new ArrayList<>());

    public static TreasureData sharedInstance() {
        return instance;
    }

    public static void initializeApiEndpoint(String url) {
        endpoint = url;
    }

    public static void initializeEncryptionKey(String key) {
        encryptionKey = key;
    }

    public static void enableLogging() {
        LogBridge.enableLogging();
    }

    public static void disableLogging() {
        LogBridge.disableLogging();
    }

    public static void enableEventCompression() {
        compression = true;
    }

    /** Initialises the shared instance for an app. */
    public static synchronized void initializeSharedInstance(Context context, String apiKey) {
        instance = new TreasureData();
        instance.context = context.getApplicationContext();
        instance.apiKey = apiKey;
    }

    public void setDefaultDatabase(String name) {
        database = name;
    }

    /** Sends the app lifecycle events. */
    public void trackAppLifecycleEvents() {
        lifecycleStarted = appLifecycleEventEnabled;
    }

    public void addEventWithCallback(String db, String table, Map<String, Object> event, ResultCallback callback) {
        if (apiKey == null) {
            callback.onFailure("init_error", new IllegalStateException("not initialised"));
            return;
        }
        Map<String, Object> record = new HashMap<>(event);
        record.put("#db", db == null ? database : db);
        record.put("#table", table == null ? defaultTable : table);
        String sessionId = session.getSessionId();
        if (sessionId != null) record.put("td_session_id", sessionId);
        pending.add(record);
        callback.onSuccess();
    }

    /**
     * Moves pending events into uploaded with no network request, whereas the SDK sends buffered
     * events to its server.
     */
    public void uploadEventsWithCallback(ResultCallback callback) {
        if (endpoint == null) {
            callback.onFailure("network_error", new IllegalStateException("no endpoint"));
            return;
        }
        synchronized (pending) {
            uploaded.addAll(pending);
            pending.clear();
        }
        callback.onSuccess();
    }

    /** Starts (or renews) the session. */
    public void startSession(String db, String table) {
        session.renewSession();
    }

    /** Ends (pauses) the session. */
    public void endSession(String db, String table) {
        session.pauseSession();
    }

    public String getSessionId() {
        return session.getSessionId();
    }

    @Override
    public String toString() {
        return "TreasureData{apiKey=" + (apiKey == null ? "Null" : apiKey) + ", database=" + database + ", lifecycle=" + lifecycleStarted + "}";
    }
}

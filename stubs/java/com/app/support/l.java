// Stand-in for the event SDK's entry (its servers can't be had): it keeps its settings, a session
// (SessionId) and the events it is given, and calls back as the SDK would. Until it is initialised
// with an app name its text says Null, which the app reads as "disabled".
package com.app.support;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class l {
    private static l instance = new l();
    private static String endpoint;
    private static String encryptionKey;
    private static boolean compression;

    /** The application context. */
    public Context a;
    /** Default table. */
    public String b;
    /** Auto-appended unique id. */
    public boolean c;
    /** App lifecycle events. */
    public boolean d;
    private String appName;
    private String database;
    private boolean lifecycleStarted;
    private final SessionId session = new SessionId();
    public final List<Map<String, Object>> pending = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> uploaded = Collections.synchronizedList(new ArrayList<>());

    public static l a() {
        return instance;
    }

    /** Endpoint. */
    public static void a(String url) {
        endpoint = url;
    }

    /** Encryption key. */
    public static void b(String key) {
        encryptionKey = key;
    }

    /** Logging on. */
    public static void d() {
        LogBridge.enableLogging();
    }

    /** Logging off. */
    public static void e() {
        LogBridge.disableLogging();
    }

    /** Event compression. */
    public static void g() {
        compression = true;
    }

    /** Initialises the shared instance for an app. */
    public static synchronized void a(Context context, String name) {
        instance = new l();
        instance.a = context.getApplicationContext();
        instance.appName = name;
    }

    /** Default database. */
    public void c(String name) {
        database = name;
    }

    /** Sends the app lifecycle events. */
    public void f() {
        lifecycleStarted = d;
    }

    /** Adds an event to a table. */
    public void a(String db, String table, Map<String, Object> event, ResultCallback callback) {
        if (appName == null) {
            callback.onFailure("init_error", new IllegalStateException("not initialised"));
            return;
        }
        Map<String, Object> record = new HashMap<>(event);
        record.put("#db", db == null ? database : db);
        record.put("#table", table == null ? b : table);
        String sessionId = session.getSessionId();
        if (sessionId != null) record.put("td_session_id", sessionId);
        pending.add(record);
        callback.onSuccess();
    }

    /** Uploads the pending events. */
    public void a(ResultCallback callback) {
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
    public void a(String db, String table) {
        session.renewSession();
    }

    /** Ends (pauses) the session. */
    public void b(String db, String table) {
        session.pauseSession();
    }

    public String getSessionId() {
        return session.getSessionId();
    }

    @Override
    public String toString() {
        return "l{app=" + (appName == null ? "Null" : appName) + ", database=" + database + ", lifecycle=" + lifecycleStarted + "}";
    }
}

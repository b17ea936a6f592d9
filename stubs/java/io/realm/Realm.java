// Stand-in for Realm: a plain in-memory store, one per database file path, with no native code.
// Objects made by createObject inside a transaction become visible when it commits.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm {
    private static final Map<String, Map<Class<?>, List<Object>>> stores = new HashMap<>();
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private final Map<Class<?>, List<Object>> store;
    private Map<Class<?>, List<Object>> pending;
    private boolean closed;

    private Realm(Map<Class<?>, List<Object>> store) {
        this.store = store;
    }

    public static synchronized void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (context == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        configuration.directory = context.getFilesDir();
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        synchronized (Realm.class) {
            if (defaultConfiguration == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            String path = new File(defaultConfiguration.directory, defaultConfiguration.name).getAbsolutePath();
            synchronized (stores) {
                // A new Realm object on every call over the shared store, whereas the library
                // reuses a cached, reference-counted instance per thread.
                return new Realm(stores.computeIfAbsent(path, k -> new HashMap<>()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <E> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        synchronized (store) {
            // A snapshot of committed objects that later commits do not change, unlike Realm's
            // live, auto-updating results.
            return new RealmQuery<>((List<E>) store.getOrDefault(type, new ArrayList<>()));
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (pending != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        pending = new HashMap<>();
    }

    public <E> E createObject(Class<E> type) {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        try {
            E object = type.getDeclaredConstructor().newInstance();
            pending.computeIfAbsent(type, k -> new ArrayList<>()).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create " + type.getName() + ": " + e);
        }
    }

    public void commitTransaction() {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Not in a transaction.");
        }
        synchronized (store) {
            for (Map.Entry<Class<?>, List<Object>> entry : pending.entrySet()) {
                store.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).addAll(entry.getValue());
            }
        }
        pending = null;
    }

    public void close() {
        closed = true;
        pending = null;
    }

    /**
     * Checks only for closing, whereas the library also throws when an instance is used from a
     * thread other than its own.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}

// Stand-in for Realm's set-up entry: a(Context) initialises, b(config) sets the default configuration.
package io.realm;

import android.content.Context;

public final class s {
    static Context context;
    static v defaultConfiguration;

    public static synchronized void a(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static synchronized void b(v configuration) {
        if (context == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        configuration.directory = context.getFilesDir();
        defaultConfiguration = configuration;
    }
}

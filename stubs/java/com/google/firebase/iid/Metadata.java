// Stand-in for Firebase's metadata helper: getDefaultSenderId(app) is the default sender id, here the package name.
package com.google.firebase.iid;

import android.content.Context;

public final class Metadata {
    public static String getDefaultSenderId(Context app) {
        // The library reads the sender id from the app's options.
        return app.getPackageName();
    }
}

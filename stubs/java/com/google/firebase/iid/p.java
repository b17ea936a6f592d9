// Stand-in for Firebase's metadata helper: a(app) is the default sender id, here the package name.
package com.google.firebase.iid;

import android.content.Context;

public final class p {
    public static String a(Context app) {
        return app.getPackageName();
    }
}

// Stand-in for Firebase's instance id: a token is made once per install and kept in the app's
// preferences. A new token is handed to the task's listener and, as Android would, to the app's
// messaging service (the service declared for com.google.firebase.MESSAGING_EVENT) as a service start.
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    /** The application. */
    public final Context app;

    private FirebaseInstanceId(Context app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Context app = currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    /** The token for a sender and scope, made on first use. */
    public Task<InstanceIdResult> getInstanceId(String senderId, String scope) {
        SharedPreferences prefs = app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String key = "token|" + senderId + "|" + scope;
        String token;
        synchronized (FirebaseInstanceId.class) {
            token = prefs.getString(key, null);
            if (token == null) {
                byte[] random = new byte[48];
                new SecureRandom().nextBytes(random);
                token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
                prefs.edit().putString(key, token).commit();
                deliverNewToken(token);
            }
        }
        return new Task<>(new InstanceIdResult(token));
    }

    private void deliverNewToken(String token) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return;
        }
        ResolveInfo service = services.get(0);
        intent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
        app.startService(intent.putExtra("token", token));
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FirebaseApp is not initialized", e);
        }
    }
}

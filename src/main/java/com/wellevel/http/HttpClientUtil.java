/*
 * Static helpers build a short-timeout OkHttp client, send JSON or form-encoded POSTs
 * synchronously with caller-supplied headers, and check for an active network. The callers shown
 * run the posts off the main thread and close the returned Response.
 */
package com.wellevel.http;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpClientUtil {
    private static final MediaType JSON_MEDIA_TYPE;

    public static OkHttpClient newClient() {
        // Connect, write and read each time out after 3 seconds, so a slow server shows up as a
        // SocketTimeoutException rather than a long stall.
        return new OkHttpClient.Builder().connectTimeout(3L, TimeUnit.SECONDS).writeTimeout(3L, TimeUnit.SECONDS).readTimeout(3L, TimeUnit.SECONDS).build();
    }

    public static Response postJson(OkHttpClient httpClient, String url, String body, HashMap<String, String> headers) throws IOException {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, body);
        Headers.Builder builder = new Headers.Builder();
        // This header is added before the caller's headers, and add appends rather than replaces,
        // so a caller-supplied Content-Type would give two values.
        builder.add("Content-Type", "application/JSON;charset=UTF-8");
        for (String key : headers.keySet()) {
            builder.add(key, headers.get(key));
        }
        // execute blocks until the response arrives, which is why callers use it from a background
        // thread.
        return httpClient.newCall(new Request.Builder().url(url).post(requestBody).headers(builder.build()).build()).execute();
    }

    public static Response postForm(OkHttpClient httpClient, String url, HashMap<String, String> formData, HashMap<String, String> headers) throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : formData.keySet()) {
            formBuilder.add(key, formData.get(key));
        }
        FormBody formBody = formBuilder.build();
        Headers.Builder builder = new Headers.Builder();
        for (String key : headers.keySet()) {
            builder.add(key, headers.get(key));
        }
        return httpClient.newCall(new Request.Builder().url(url).post(formBody).headers(builder.build()).build()).execute();
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any active network counts, even one that is not yet connected; "connectivity" is the
        // name of the ConnectivityManager system service.
        return ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo() != null;
    }

    static {
        JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    }
}

/*
 * Builds OkHttp clients with 3-second connect, write and read timeouts, sends synchronous POST
 * requests with a JSON or form body plus caller headers, and checks for an active network. Both
 * post methods block the calling thread and return the open Response, which the caller must close.
 */
package com.wellevel.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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

public final class HttpUtil {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Each call builds a separate client with its own connection pool; the timeouts are fixed here
     * and do not read AuthConfig.timeoutSeconds.
     */
    public static OkHttpClient newClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns the response whatever its HTTP status; only failures to complete the call throw
     * IOException.
     */
    public static Response postJson(OkHttpClient client, String url, String json,HashMap<String,String> headerFields) throws IOException {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        Headers.Builder headerBuilder = new Headers.Builder();
        // Headers.Builder.add appends values, so a Content-Type in headerFields becomes a second
        // value rather than replacing this one.
        headerBuilder.add("Content-Type","application/JSON;charset=UTF-8");
        for (String key : headerFields.keySet()) {
            headerBuilder.add(key, headerFields.get(key));
        }
        Headers headers = headerBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(headers)
                .build();
        Response response = client.newCall(request).execute();

        return response;
    }

    /**
     * Fields and headers follow HashMap iteration order, which is unspecified.
     */
    public static Response postForm(OkHttpClient client, String url, HashMap<String, String> formFields, HashMap<String, String> headerFields) throws IOException {
        RequestBody body;
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (String key : formFields.keySet()) {
            bodyBuilder.add(key, formFields.get(key));
        }
        body = bodyBuilder.build();
        Headers.Builder headerBuilder = new Headers.Builder();
        for (String key : headerFields.keySet()) {
            headerBuilder.add(key, headerFields.get(key));
        }
        Headers headers = headerBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(headers)
                .build();
        // execute blocks until the response headers arrive or a timeout fires; non-2xx codes are
        // returned rather than thrown.
        Response response = client.newCall(request).execute();

        return response;
    }
    /**
     * Reports only whether an active network exists, not whether it reaches the server;
     * getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (activeNetworkInfo != null){
                isAvailable = true;
        }
        return isAvailable;
    }
}

/*
 * A singleton requests an access token with a form-encoded POST of the client id and secret, run
 * on an AsyncTask so the network call stays off the main thread. Its fields are set by the caller
 * before each TokenTask runs. doInBackground returns the parsed JSON reply, or null after
 * reporting an error. onPostExecute joins the token type and access token and hands the result to
 * callback. Every callback call is posted to the activity's UI thread, and none is made once the
 * weakly held activity has been collected.
 */
package com.wellevel.media.wav;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import com.wellevel.http.HttpClientUtil;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthClient {
    private static AuthClient INSTANCE;
    String baseUrl;
    AuthCallback callback;
    /**
     * Held weakly so a pending task does not keep a finished activity in memory; get() returns
     * null once the activity is collected.
     */
    WeakReference<Activity> activityRef;
    String clientId;
    String clientSecret;

    public static final AuthClient getInstance() {
        return INSTANCE;
    }

    static {
        INSTANCE = new AuthClient();
    }

    final class TokenTask extends AsyncTask<Void, Void, JSONObject> {
        TokenTask() {
        }

        @Override
        protected final JSONObject doInBackground(Void... voids) {
            Response response = null;
            try {
                // Being offline is reported as "502" before any request is built.
                if (!HttpClientUtil.isNetworkAvailable(activityRef.get())) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        public final void run() {
                            AuthClient.this.callback.onError("502", "Network is offline.");
                        }
                    });
                    return null;
                }
                OkHttpClient client = HttpClientUtil.newClient();
                HashMap<String, String> headers = new HashMap<>();
                headers.put(WavHeader.decodeString("[G5X^[R5gqp4iW5W^\\J5e\\Npf[ZyhEAA"), WavHeader.decodeString("f7Nt^6pyP[J5hKkA"));
                HashMap<String, String> formData = new HashMap<>();
                formData.put(WavHeader.decodeString("e[UA"), clientId);
                formData.put(WavHeader.decodeString("gKJ~g7hzgqUA"), clientSecret);
                formData.put(WavHeader.decodeString("hLp{^UAA"), WavHeader.decodeString("QHMA"));
                response = HttpClientUtil.postForm(client, new StringBuilder(baseUrl).append(WavHeader.decodeString("P6VlgG=lgKoz]\\Z4eEAA")).toString(), formData, headers);
                // body().string() reads the whole reply; a non-JSON body throws JSONException,
                // which is handled below as "401".
                String body = response.body().string();
                return new JSONObject(body);
            } catch (SocketTimeoutException e) {
                if (activityRef.get() != null) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        public final void run() {
                            AuthClient.this.callback.onError("503", "Connection Time Out");
                        }
                    });
                }
                if (response != null) {
                    response.close();
                }
                return null;
            } catch (IOException e2) {
                e2.getMessage();
                if (activityRef.get() != null) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        public final void run() {
                            AuthClient.this.callback.onError("401", "Failed to send authorization request.");
                        }
                    });
                }
                return null;
            } catch (JSONException jsonException) {
                jsonException.getMessage();
                if (activityRef.get() != null) {
                    jsonException.getMessage();
                    activityRef.get().runOnUiThread(new Runnable() {
                        public final void run() {
                            AuthClient.this.callback.onError("401", "Failed to send authorization request.");
                        }
                    });
                }
                return null;
            } catch (Exception exception) {
                exception.getMessage();
                if (activityRef.get() != null) {
                    exception.getMessage();
                    activityRef.get().runOnUiThread(new Runnable() {
                        public final void run() {
                            AuthClient.this.callback.onError("401", "Failed to send authorization request.");
                        }
                    });
                }
                return null;
            } finally {
                // Closes the response on every path, which releases its connection, including
                // after a successful parse, since the body was already read by then.
                if (response != null) {
                    response.close();
                }
            }
        }

        @Override
        protected final void onPostExecute(JSONObject result) {
            // A null result means an error was already reported, so nothing more is sent.
            if (result != null) {
                StringBuilder stringBuilder = new StringBuilder(result.optString("token_type"));
                stringBuilder.append(" ");
                // Example: token_type "Bearer" and access_token "abc" give "Bearer abc"; optString
                // yields "" for missing keys, so the string is never null.
                String token = new StringBuilder(stringBuilder.toString()).append(result.optString("access_token")).toString();
                // If both fields are missing, only " " is left, which trims to empty and is
                // reported as "403".
                if (token == null || token.trim().length() <= 0) {
                    if (activityRef.get() != null) {
                        activityRef.get().runOnUiThread(new Runnable() {
                            public final void run() {
                                AuthClient.this.callback.onError("403", "Failed to receive authorization response.");
                            }
                        });
                    }
                } else if (activityRef.get() != null) {
                    // onPostExecute already runs on the UI thread, so runOnUiThread invokes the
                    // callback immediately.
                    activityRef.get().runOnUiThread(new Runnable() {
                        public final void run() {
                            AuthClient.this.callback.onSuccess(token);
                        }
                    });
                }
            }
        }
    }
}

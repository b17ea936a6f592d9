/*
 * Fetches an access token with a form POST on an AsyncTask and hands the outcome to an
 * AuthResultListener on the activity's UI thread. AuthManager fills the package-private fields of
 * this singleton before each TokenTask starts, and the task reads them when it runs. requestToken
 * checks connectivity, posts the client credentials and parses the body as JSON. Offline, timeout,
 * I/O and parse failures become error codes 502, 503 and 401. onPostExecute turns a JSON reply
 * into a "type token" string, or into a 403 error when no access token is present.
 */
package com.wellevel.auth.flow;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import com.wellevel.net.http.HttpUtil;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRequester {
    private static TokenRequester instance = new TokenRequester();

    String baseUrl;
    AuthResultListener callback;
    /**
     * Held weakly so that a pending request does not by itself keep the activity reachable.
     */
    WeakReference<Activity> activity;
    String clientId;
    String clientSecret;

    public static final TokenRequester getInstance() {
        return instance;
    }

    /**
     * Runs requestToken off the main thread and handles the parsed reply in onPostExecute; an
     * AsyncTask executes only once, so each request needs a new instance.
     */
    final class TokenTask extends AsyncTask<String, Integer, JSONObject> {
        TokenTask() {
        }

        /**
         * Returns the parsed JSON reply, or null once an error has been posted; the finally block
         * closes the response on every path that opened one.
         */
        private JSONObject requestToken() {
            Response response = null;
            JSONObject result;

            String body;
            try {
                // When offline, the method ends before any client is built and reports 502.
                if(!HttpUtil.isNetworkAvailable(TokenRequester.this.activity.get())){
                    TokenRequester.this.activity.get().runOnUiThread(new Runnable() {
                        public final void run() {
                            TokenRequester.this.callback.onError("502","Network is offline.");
                        }
                    });
                    return null;
                }

                OkHttpClient httpClient = HttpUtil.newClient();
                HashMap<String, String> headerFields = new HashMap<String, String>();
                // The header name and value, the form keys and the path appended below all come
                // from StringDecoder at run time.
                headerFields.put(StringDecoder.decode("^J8[a^U8jts7lZ8Za_M8h_Qsi^]|kHDD"), StringDecoder.decode("i:Qwa9s|S^M8kNnD"));
                HashMap<String, String> formFields = new HashMap<String, String>();
                formFields.put(StringDecoder.decode("h^XD"), TokenRequester.this.clientId);
                formFields.put(StringDecoder.decode("jNM#j:k}jtXD"), TokenRequester.this.clientSecret);
                formFields.put(StringDecoder.decode("kOs~aXDD"),"02");
                // The decoded path is appended to baseUrl with no separator added between them.
                String tokenUrl = new StringBuilder(TokenRequester.this.baseUrl).append(StringDecoder.decode("S9YojJ@ojNr}`_]7hHDD")).toString();
                response = HttpUtil.postForm(httpClient, tokenUrl, formFields, headerFields);
                // Reads the whole body whatever the HTTP status; an empty or non-object body
                // throws JSONException and falls into the 401 branch.
                body = response.body().string();
                JSONObject responseJson = new JSONObject(body);
                result = responseJson;

            } catch (SocketTimeoutException socke) {
                if (TokenRequester.this.activity.get() != null) {
                    TokenRequester.this.activity.get().runOnUiThread(new Runnable() {
                        public final void run() {
                            TokenRequester.this.callback.onError("503","Connection Time Out");
                        }
                    });
                }

                result = null;
                return result;
            } catch (IOException ioe) {
                if (TokenRequester.this.activity.get() != null) {
                    TokenRequester.this.activity.get().runOnUiThread(new Runnable() {
                        public final void run() {
                            TokenRequester.this.callback.onError("401","Failed to send authorization request.");
                        }
                    });
                }

                result = null;
                return result;
            } catch (JSONException je) {
                if (TokenRequester.this.activity.get() != null) {
                    TokenRequester.this.activity.get().runOnUiThread(new Runnable() {
                        public final void run() {
                            TokenRequester.this.callback.onError("401","Failed to send authorization request.");
                        }
                    });
                }

                result = null;
                return result;
            } finally {
                if (response != null) {
                    response.close();
                }
            }

            // Reached only after the body has parsed successfully.
            return result;
        }

        protected final JSONObject doInBackground(String[] params) {
            return this.requestToken();
        }

        protected final void onPostExecute(JSONObject response) {
            // Null means an error has already been posted, so nothing more is reported.
            if (response != null) {
                // optString gives "" for missing keys. Example: "Bearer" and "abc" give "Bearer
                // abc". A missing access token leads to the 403 branch.
                String token = (new StringBuilder(response.optString("token_type")))
                 .append(" ")
                        .append(response.optString("access_token"))
                        .toString();
                // trim drops the lone separator space when token_type is missing, so "" and "abc"
                // give just "abc".
                token = token.trim();
                Activity activity;
                // Tests the raw access_token field rather than the combined string, so a
                // token_type alone still counts as missing.
                if (response.optString("access_token").length() > 0) {
                    if (TokenRequester.this.activity.get() != null) {
                        activity=TokenRequester.this.activity.get();
                        // onPostExecute runs on the main thread, so runOnUiThread runs this at
                        // once.
                        activity.runOnUiThread(new TokenRunnable(TokenRequester.this, token));
                    }
                } else if (TokenRequester.this.activity.get() != null) {
                    activity = TokenRequester.this.activity.get();
                    // A JSON reply without an access_token becomes a 403 error.
                    activity.runOnUiThread(new ForbiddenErrorRunnable(TokenRequester.this));
                }
            }

        }
    }

    /**
     * Delivers a token to the requester's callback.
     */
    static final class TokenRunnable implements Runnable {
        final TokenRequester requester;
        final String token;

        TokenRunnable(TokenRequester requester, String token) {
            this.requester = requester;
            this.token = token;
        }

        public final void run() {
            this.requester.callback.onToken(this.token);
        }
    }

    /**
     * Reports 403 through the requester's AuthResultListener, whereas AuthManager's class of the
     * same name calls AuthCallback directly.
     */
    static final class ForbiddenErrorRunnable implements Runnable {
        final TokenRequester requester;

        ForbiddenErrorRunnable(TokenRequester requester) {
            this.requester = requester;
        }

        public final void run() {
            this.requester.callback.onError("403","Failed to receive authorization response.");
        }
    }
}

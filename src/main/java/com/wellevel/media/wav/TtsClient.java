/*
 * A singleton turns text into a JSON synthesis request and posts it on an AsyncTask, passing the
 * returned Base64 audio to audioCallback and error codes to errorListener. The caller sets
 * activity, the two credentials, serverUrl, the callbacks and the static httpClient. It then
 * builds the body with buildRequestJson and runs a SynthesisTask with it. Error reports go through
 * activity.runOnUiThread.
 */
package com.wellevel.media.wav;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import com.wellevel.http.HttpClientUtil;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class TtsClient {
    /**
     * Starts null and is passed straight to postJson, so it must be assigned before any
     * SynthesisTask runs.
     */
    public static OkHttpClient httpClient;
    private static TtsClient INSTANCE;
    public String appId;
    public String appKey;
    public AudioCallback audioCallback;
    public Activity activity;
    public MessageListener errorListener;
    public String serverUrl;

    public final class SynthesisTask extends AsyncTask<Void, Void, JSONObject> {
        private String requestBody;

        public SynthesisTask(String jsonBody) {
            this.requestBody = jsonBody;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Starts empty rather than null, so each caught error below leaves an empty object.
            // onPostExecute then also reports that object as "500", because it has no success
            // flag.
            JSONObject result = new JSONObject();
            Response response = null;
            try {
                if (!HttpClientUtil.isNetworkAvailable(TtsClient.this.activity)) {
                    TtsClient.this.activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            TtsClient.this.errorListener.onError("502");
                        }
                    });
                    // Being offline is reported as "502", and no request is sent.
                    return null;
                }
                HashMap<String, String> headers = new HashMap<>();
                headers.put(WavHeader.decodeString("]6=yhLNl]7Uxfq<A"), TtsClient.this.appKey);
                headers.put(WavHeader.decodeString("]\\Z4eK=}e\\tlhKpzfkAA"), TtsClient.this.appId);
                // The two credential headers follow the JSON Content-Type added by postJson.
                response = HttpClientUtil.postJson(TtsClient.httpClient, new StringBuilder(TtsClient.this.serverUrl).append(WavHeader.decodeString("P6VlgG5le[|{P\\V4g}=w][9rh[Jr^W=lgKozhLV~Uqpy]\\N9PqVlgEAA")).toString(), this.requestBody, headers);
                result = new JSONObject(response.body().string());
            } catch (SocketTimeoutException e) {
                e.getMessage();
                TtsClient.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        TtsClient.this.errorListener.onError("503");
                    }
                });
            } catch (IOException e2) {
                e2.getMessage();
                TtsClient.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        TtsClient.this.errorListener.onError("500");
                    }
                });
            } catch (JSONException e3) {
                e3.getMessage();
                TtsClient.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        TtsClient.this.errorListener.onError("500");
                    }
                });
            } finally {
                // Closed on every path, whether the body was read or the call failed.
                if (response != null) {
                    response.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // offline requests were already reported and yield no result
            if (result == null) {
                return;
            }
            String audio = result.optString("audio");
            // Audio is played whenever it is present, even when success is false.
            if ((audio != null) && (audio.length() > 0)) {
                TtsClient.this.audioCallback.onAudioReady(audio);
            }
            // A missing success key reads as false, so any reply without success true reports
            // "500", even after its audio was handed on.
            if (!result.optBoolean("success")) {
                result.optString("errorMsg");
                TtsClient.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        TtsClient.this.errorListener.onError("500");
                    }
                });
            }
        }
    }

    public static final TtsClient getInstance() {
        return INSTANCE;
    }

    /**
     * Example: languageId 1 and speakerId 2 are sent as language 0 and speakerid 1, so the
     * arguments are one-based; pitch, speed, volume and sformat are fixed.
     */
    public final String buildRequestJson(String text, int languageId, int speakerId) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("language", languageId - 1);
            jSONObject.put("speakerid", speakerId - 1);
            jSONObject.put("pitch", 100);
            jSONObject.put("speed", 100);
            jSONObject.put("volume", 100);
            jSONObject.put("text", text);
            jSONObject.put("sformat", 545);
        } catch (JSONException e) {
            e.getMessage();
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    errorListener.onError("500");
                }
            });
        }
        return jSONObject.toString();
    }

    static {
        INSTANCE = new TtsClient();
        httpClient = null;
    }
}

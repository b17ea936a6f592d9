/*
 * Runs the splash screen's startup checks and reports each outcome to a SplashView. checkHealth
 * restarts the countdown and reads a health status. On "OK" it moves to checkAppVersion, which
 * compares the installed version name with the first server version on a background task. When no
 * update is needed, or the versions can't be compared, ensureFcmToken either finds a stored token
 * or starts FcmTokenTask alongside a local broadcast receiver; whichever of the two delivers first
 * calls onTokenReceived. Every successful path ends in countdown.runAfterDelay, whose callback is
 * notifyTimeout and so onSplashTimeout.
 */
package com.lge.cic.mall.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.iid.Metadata;
import com.lge.cic.mall.R;
import com.lge.cic.mall.activities.SplashActivity;
import com.lge.cic.mall.network.OkHttpClientFactory;
import com.lge.cic.mall.network.model.VersionInfo;
import com.lge.cic.mall.network.response.VersionResponse;
import com.lge.cic.mall.network.retrofit.ConfigService;
import com.lge.cic.mall.util.AppInfo;
import com.lge.cic.mall.util.DelayedRunner;
import com.lge.cic.mall.util.StringUtils;
import com.squareup.moshi.Moshi;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class SplashHelper {

    /**
     * Filled by ButterKnife.bind in the constructor through SplashHelper_ViewBinder, and shown by
     * onTokenReceived when no token arrives.
     */
    @BindString(R.string.error_dialog_message_failed_to_register_fcm)
    String mMessageFailedFCM;

    Context appContext;
    SplashView view;
    /**
     * Written by the Firebase success listener and read by FcmTokenTask's background loop, so it
     * is volatile for the loop to see the listener's write.
     */
    private volatile String fcmToken = null;
    private String cachedToken = null;
    /**
     * The one fetch in flight: startTokenFetch replaces it and cancelTokenFetch clears it.
     */
    FcmTokenTask tokenTask;
    /**
     * Set by ensureFcmToken and removed again in onTokenReceived; it forwards the
     * "extra_fcm_token" extra of an "ACTION_TOKEN_REFRESHED" broadcast.
     */
    BroadcastReceiver tokenReceiver;
    /**
     * Restarted at the start of checkHealth so the timeout covers the whole check; runAfterDelay
     * is called once a token is known.
     */
    DelayedRunner countdown;
    public SharedPreferences prefs;

    /**
     * The activity serves both as the SplashView and as the ButterKnife source for
     * mMessageFailedFCM. The application context is what the helper uses for strings, the version
     * name and LocalBroadcastManager.
     */
    public SplashHelper(SplashActivity activity, SharedPreferences prefs) {
        appContext = activity.getApplicationContext();
        view = activity;
        this.prefs = prefs;
        countdown = new DelayedRunner(this::notifyTimeout);
        ButterKnife.bind(this, activity);
    }

    private void notifyTimeout() {
        view.onSplashTimeout();
    }

    public interface SplashView {
        void showError(String message);

        void onSplashTimeout();

        void onProceed();

        void onNoUpdateNeeded();

        void onUpdateResult(VersionInfo.UpdateResult result);
    }

    /**
     * A status containing "OK" leads to the version check, and a status containing "NO" skips both
     * version and token steps via onProceed. Any other non-empty status does nothing beyond the
     * countdown, and null or empty shows an I/O error. "OK" is tested first, so a value holding
     * both goes to the version check.
     */
    public final void checkHealth() {
        countdown.restart();
        String result = fetchHealthStatus();
        if (!StringUtils.isEmpty(result)) {
            if (result.contains("OK")) {
                checkAppVersion();
            } else if (result.contains("NO")) {
                view.onProceed();
            }
        } else {
            view.showError(appContext.getString(R.string.error_download_io_exception));
        }

    }

    /**
     * Waits on get() until the background request ends, with up to 10 s to connect plus 10 s to
     * read. It returns the "Health" field of the JSON body as a string, e.g. {"Health":"OK"} gives
     * "OK". A non-200 response leaves the body empty, so JSON parsing throws and null is returned;
     * a missing "Health" key also ends in null.
     */
    private String fetchHealthStatus() {
        String result = "";
        try {
            String data = new AsyncTask<String, Void, String>() {
                protected String doInBackground(String... strings) {
                    StringBuilder sb = new StringBuilder();
                    HttpURLConnection urlConnection = null;

                    try {
                        urlConnection = (HttpURLConnection) new URL("https://m.mall.example/HealthCheck").openConnection();
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        String line;
                        // Only a 200 response is read; any other code leaves the builder empty.
                        if (urlConnection.getResponseCode() == 200) {
                            InputStream response = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response));

                            // Lines are joined without separators, which keeps a JSON body
                            // parseable.
                            while ((line = bufferedReader.readLine()) != null) {
                                sb.append(line);
                            }

                            response.close();
                        }
                    } catch (IOException e) {

                    } finally {
                        urlConnection.disconnect();
                    }

                    return sb.toString();
                }

                protected void onPostExecute(String result) {
                }
            }.execute().get();

            JSONObject obj = new JSONObject(data);
            result = obj.get("Health").toString();
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    /**
     * determineUpdate runs in the background and the result is handled in onPostExecute on the
     * main thread. NO_NEED_UPDATE notifies the view, then fetches the token. Update results go to
     * onUpdateResult with no token step. Null or NOT_COMPARABLE go straight to the token step
     * without telling the view.
     */
    private void checkAppVersion() {
        new AsyncTask<Void, Void, VersionInfo.UpdateResult>() {
            protected VersionInfo.UpdateResult doInBackground(Void... voids) {
                return determineUpdate();
            }

            protected void onPostExecute(VersionInfo.UpdateResult result) {
                super.onPostExecute(result);
                final VersionInfo current = new VersionInfo(AppInfo.getVersionName(appContext));

                if (result != null && result != VersionInfo.UpdateResult.NOT_COMPARABLE) {
                    if (result == VersionInfo.UpdateResult.WORKING_SERVER) {
                        view.onProceed();
                    } else if (result == VersionInfo.UpdateResult.NO_NEED_UPDATE) {
                        view.onNoUpdateNeeded();
                        ensureFcmToken();
                    } else {
                        view.onUpdateResult(result);
                    }
                } else {
                    // Continue when the version can't be checked
                    ensureFcmToken();
                }
            }

            // Builds a fresh Moshi-backed Retrofit client per call and runs versionContainer
            // synchronously. It returns null on any exception or non-2xx response. It also returns
            // null unless the first server version splits into exactly three dot-separated parts.
            public VersionInfo.UpdateResult determineUpdate() {
                final Moshi moshi = new Moshi.Builder().build();
                final OkHttpClient client = OkHttpClientFactory.newClientBuilder().build();
                final Retrofit retrofit = new Retrofit.Builder().client(client).baseUrl("https://api.mall.example/APP/").addConverterFactory(MoshiConverterFactory.create(moshi)).build();
                final Call<VersionResponse> call = retrofit.create(ConfigService.class).versionContainer();

                Response<VersionResponse> response;
                try {
                    response = call.execute();
                } catch (Exception e) {
                    if (String.valueOf(e.getMessage()).contains("JsonReader.setLenient")) {
                        return null;
                    }
                    return null;
                }
                if (response.isSuccessful() == false) {
                    return null;
                }
                final VersionResponse versionResponse = response.body();
                boolean hasRequiredInfo = false;
                if (versionResponse.versions != null && versionResponse.versions.isEmpty() == false) {
                    final VersionInfo scanVersion = versionResponse.versions.get(0);
                    if (scanVersion != null && StringUtils.isEmpty(scanVersion.version) == false) {
                        // The dot is escaped because split takes a regular expression.
                        final String[] strings = scanVersion.version.split("\\.");
                        if (strings != null && strings.length == 3) {
                            hasRequiredInfo = true;
                        }
                    }
                }
                // Can't confirm server info. keep going
                if (hasRequiredInfo == false) {
                    return null;
                }
                final VersionInfo current = new VersionInfo(AppInfo.getVersionName(appContext));
                final VersionInfo scanVersion = (versionResponse.versions != null && versionResponse.versions.isEmpty() == false) ? versionResponse.versions.get(0) : null;
                final int[] currentVersionArray = StringUtils.toIntArray(current.version.split("\\."));
                final int[] newVersionArray = StringUtils.toIntArray(scanVersion.version.split("\\."));
                if (currentVersionArray != null && newVersionArray != null && currentVersionArray.length == 3 && newVersionArray.length == 3) {
                    // Compare the installed version with the server's
                    if (currentVersionArray[0] < newVersionArray[0]) {
                        return VersionInfo.UpdateResult.NEED_FORCE_UPDATE;
                    }
                    if (currentVersionArray[0] == newVersionArray[0] && currentVersionArray[1] < newVersionArray[1]) {
                        return VersionInfo.UpdateResult.NEED_FORCE_UPDATE;
                    }
                    if (currentVersionArray[0] == newVersionArray[0] && currentVersionArray[1] == newVersionArray[1] && currentVersionArray[2] < newVersionArray[2]) {
                        return VersionInfo.UpdateResult.UPDATABLE;
                    }
                    return VersionInfo.UpdateResult.NO_NEED_UPDATE;
                } else {
                    return VersionInfo.UpdateResult.NOT_COMPARABLE;
                }
            }
        }.execute();
    }

    /**
     * A non-empty "pref_fcm_token" value skips fetching entirely; an empty string counts as
     * missing. The receiver is registered before the task starts so a broadcast arriving during
     * the fetch is still caught.
     */
    public final void ensureFcmToken() {
        final String storedToken = prefs.getString("pref_fcm_token", null);
        if (TextUtils.isEmpty(storedToken) == false) {
            this.countdown.runAfterDelay();

            return;
        }

        tokenReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                final String token = intent.getStringExtra("extra_fcm_token");
                onTokenReceived(token);
            }
        };
        LocalBroadcastManager.getInstance(appContext).registerReceiver(tokenReceiver, new IntentFilter("ACTION_TOKEN_REFRESHED"));

        startTokenFetch();

    }

    /**
     * Called by the receiver or by FcmTokenTask's onPostExecute. It cancels the task first, and
     * because AsyncTask skips onPostExecute for a cancelled task, a token from the receiver is not
     * handled twice. An empty or null token shows the FCM error instead of letting the countdown
     * run.
     */
    final void onTokenReceived(String token) {
        cancelTokenFetch();
        if (this.tokenReceiver != null) {
            // Unregister the token receiver from the local broadcast manager
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
            BroadcastReceiver receiver = this.tokenReceiver;
            // Removes the receiver's records from mReceivers, and from each matching action list
            // in mActions, marking them dead. Action entries left empty are dropped. tokenReceiver
            // is not cleared, so a later call finds no records and changes nothing.
            synchronized (manager.mReceivers) {
                ArrayList<LocalBroadcastManager.ReceiverRecord> records = manager.mReceivers.remove(receiver);
                if (records != null) {
                    for (int i = records.size() - 1; i >= 0; i--) {
                        LocalBroadcastManager.ReceiverRecord record = records.get(i);
                        record.dead = true;
                        for (int j = 0; j < record.filter.countActions(); j++) {
                            String action = record.filter.getAction(j);
                            ArrayList<LocalBroadcastManager.ReceiverRecord> actionRecords = manager.mActions.get(action);
                            if (actionRecords != null) {
                                // Walks backwards so removing index k doesn't shift the entries
                                // still to be checked.
                                for (int k = actionRecords.size() - 1; k >= 0; k--) {
                                    LocalBroadcastManager.ReceiverRecord actionRecord = actionRecords.get(k);
                                    if (actionRecord.receiver == receiver) {
                                        actionRecord.dead = true;
                                        actionRecords.remove(k);
                                    }
                                }
                                if (actionRecords.size() <= 0) {
                                    manager.mActions.remove(action);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (TextUtils.isEmpty(token)) {
            view.showError(mMessageFailedFCM);
            return;
        }
        this.countdown.runAfterDelay();
    }

    /**
     * Cancels any earlier task first so only one fetch runs at a time.
     */
    private void startTokenFetch() {
        cancelTokenFetch();

        this.tokenTask = new FcmTokenTask();
        this.tokenTask.execute();
    }

    /**
     * cancel(true) interrupts the task's sleep, so fetchFcmToken returns early. The field is
     * cleared only when the task was not already cancelled.
     */
    private void cancelTokenFetch() {
        if (this.tokenTask != null && this.tokenTask.isCancelled() == false) {
            this.tokenTask.cancel(true);
            this.tokenTask = null;
        }
    }

    /**
     * Does nothing without preferences; apply writes in the background.
     */
    public final void saveBoolean(String key, boolean value) {
        if (prefs == null) {
            return;
        }

        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Polls for a token up to maxRetries times, one second apart, so the fetch takes about ten
     * seconds at most before reporting.
     */
    final class FcmTokenTask extends AsyncTask<Void, Void, String> {
        final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        final int maxRetries = 10;

        FcmTokenTask() {
        }

        protected String doInBackground(Void... params) {
            return fetchFcmToken();
        }

        /**
         * Each round checks fcmToken, sleeps one second, then requests the instance id; the
         * listener sets fcmToken, which a later round sees. For example, a request that succeeds
         * within a second returns on the next check, about two seconds in. The counter runs 0 to
         * 9, giving ten rounds; after the last request only the final return reads fcmToken, which
         * is null if no request has succeeded yet.
         */
        private String fetchFcmToken() {
            int counter = 0;
            while (counter++ < maxRetries) {
                if (StringUtils.isEmpty(fcmToken) == false) {
                    return fcmToken;
                }
                try {
                    Thread.sleep(DateUtils.SECOND_IN_MILLIS);
                } catch (InterruptedException e) {
                    return fcmToken;
                }
                FirebaseInstanceId id = FirebaseInstanceId.getInstance();
                id.getInstanceId(Metadata.getDefaultSenderId(id.app), "*").addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public final void onSuccess(Object o) {
                        InstanceIdResult result = (InstanceIdResult) o;
                        fcmToken = result.getToken();
                    }
                });
            }
            return fcmToken;
        }

        /**
         * Runs on the main thread and passes even a null result on, so onTokenReceived can show
         * the error.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            onTokenReceived(result);
        }
    }
}

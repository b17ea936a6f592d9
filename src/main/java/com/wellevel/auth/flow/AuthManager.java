/*
 * Coordinates a token request and the shutdown of speech recording through process-wide
 * singletons. startAuth copies its endpoint, credentials and activity into the shared
 * TokenRequester and starts a background TokenTask, but only while accessToken is empty. The
 * nested TokenCallback either stores the result or clears it and posts the status code to callback
 * on the UI thread; in both cases it then wakes whichever thread waits on lock. stopAuth and
 * pauseAuth act on the SpeechRecorder singleton directly.
 */
package com.wellevel.auth.flow;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class AuthManager {
    public String baseUrl;
    public String clientId;
    public String clientSecret;
    public int attempt;
    public Activity activity;

    public String accessToken="";

    /**
     * Monitor that TokenCallback notifies after every token result or error, so a thread waiting
     * on it can resume.
     */
    final Object lock = new Object();
    /**
     * Copied from AuthConfig.retryLimit once, at singleton creation; later changes to the config
     * do not reach it.
     */
    public int retryCount = AuthConfig.retryLimit;

    private static AuthManager instance = new AuthManager();
    public static AuthManager getInstance() {
        return instance;
    }

    public AuthCallback callback;

    private class TokenCallback implements AuthResultListener {
        public final void onToken(final String token) {
            // Assigned before notifyAll, so a thread woken from lock sees the new token.
            accessToken = token;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public final void onError(final String statusCode, final String message) {
            // Cleared so that a later startAuth call sends a new request; callback receives only
            // the status code, not the message.
            AuthManager.this.accessToken = "";
            // Requires activity to be set, because the failure is delivered on its UI thread.
            AuthManager.this.activity.runOnUiThread(new Runnable() {
                public final void run() {
                    AuthManager.this.callback.onFailure(statusCode);
                }
            });
            synchronized (AuthManager.this.lock) {
                AuthManager.this.lock.notifyAll();
            }
        }
    }

    public final void startAuth(){
        // A non-empty token skips the request entirely, and nothing is reported to callback in
        // that case.
        if(accessToken.equals("")){
            AuthResultListener tokenCallback =  new TokenCallback();
            // The requester is shared, so these assignments overwrite the settings left by any
            // earlier call.
            TokenRequester requester = TokenRequester.getInstance();
            requester.baseUrl = this.baseUrl;
            requester.callback = tokenCallback;
            requester.activity = new WeakReference<>(this.activity);
            requester.clientId = this.clientId;
            requester.clientSecret = this.clientSecret;
            // The task takes no parameters, hence the empty array; under AsyncTask rules execute
            // must be called from the main thread.
            TokenRequester.getInstance().new TokenTask().execute(new String[0]);
        }
    }

    /**
     * Stops recording in a fixed order: clear running so the loop can exit, join the thread, wake
     * any waiter on the recorder lock, stop and release audioRecord, then post the cancel notice
     * on the UI thread.
     */
    public static void stopAuth(){
        if(SpeechRecorder.getInstance()!=null){
            SpeechRecorder recorder = SpeechRecorder.getInstance();
            recorder.running = false;
            // wait for the recording thread to finish, interrupting it if the wait fails
            if (recorder.recordThread != null) {
                try {
                    recorder.recordThread.join();
                } catch (Exception e) {
                    recorder.recordThread.interrupt();
                }
                recorder.recordThread = null;
            }
            synchronized (recorder.lock) {
                recorder.lock.notifyAll();
            }
            if (recorder.audioRecord != null) {
                recorder.audioRecord.stop();
                recorder.audioRecord.release();
                recorder.audioRecord = null;
            }
            // Cleared before the cancel runnable is posted.
            recorder.listener = null;
            if (recorder.activity != null) {
                recorder.activity.runOnUiThread(new SpeechRecorder.CancelRunnable(recorder));
            }
        }
    }

    public static void pauseAuth(){
        // Changes only sendEnabled; running, recordThread and audioRecord are left as they are.
        SpeechRecorder.getInstance().sendEnabled=false;
    }

    /**
     * When run, reports the fixed status "403" to the manager's AuthCallback.
     */
    public static final class ForbiddenErrorRunnable implements Runnable {
        final AuthManager manager;

        public ForbiddenErrorRunnable(AuthManager manager) {
            this.manager = manager;
        }

        public final void run() {
            this.manager.callback.onFailure("403");
        }
    }
}

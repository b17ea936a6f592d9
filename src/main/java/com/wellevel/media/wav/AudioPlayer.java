/*
 * A process-wide singleton takes Base64 audio handed to its audioCallback, writes it into a WAV
 * file in the app's files directory and plays that file with MediaPlayer. The file is deleted when
 * playback completes or the player is stopped. The singleton also obtains an authorization token
 * by configuring the shared AuthClient and running its TokenTask; the result is stored in token,
 * and any thread waiting on lock is woken. activity must be set before any callback or token
 * fetch, because file paths and UI-thread error reports depend on it, and listener receives the
 * error codes.
 */
package com.wellevel.media.wav;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Base64;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class AudioPlayer {
    private static AudioPlayer INSTANCE;
    public Activity activity;
    public String baseUrl;
    public String clientId;
    public String clientSecret;
    // encoded name of the temporary audio file
    private String encodedFileName = "hLV~hKZxgG97]\\]A";
    final Object lock = new Object();
    private MediaPlayer mediaPlayer;
    /**
     * Runs on whichever thread calls it; each new clip first releases the previous player and its
     * file, so only one clip plays at a time.
     */
    public AudioCallback audioCallback = new AudioCallback() {
        public final void onAudioReady(String data) {
            if (mediaPlayer != null) {
                release();
            }
            mediaPlayer = new MediaPlayer();
            if (!mediaPlayer.isPlaying()) {
                try {
                    File cache = new File(activity.getFilesDir(), WavHeader.decodeString(encodedFileName));
                    // Opened anew, so a file left by an earlier run starts empty; flag 2 is
                    // Base64.NO_WRAP.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(cache, false)) {
                        // The header is written first, and patchHeader runs only after the stream
                        // is closed, since it is given the finished file.
                        WavHeader.writeHeader(fileOutputStream);
                        fileOutputStream.write(Base64.decode(data, 2));
                        fileOutputStream.flush();
                    }
                    WavHeader.patchHeader(cache);
                    if (cache.exists()) {
                        try (FileInputStream fdIs = new FileInputStream(cache)) {
                            FileDescriptor fd = fdIs.getFD();
                            mediaPlayer.reset();
                            // The whole file, header included, becomes the data source.
                            mediaPlayer.setDataSource(fd, 0L, cache.length());
                        }
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                } catch (IOException e) {
                    // Any failure while writing, setting the data source or preparing is reported
                    // as "500" on the UI thread.
                    e.getMessage();
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            listener.onError("500");
                        }
                    });
                }
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public final void onCompletion(MediaPlayer player) {
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            // completion is not reported to the listener
                            MessageListener completionListener = listener;
                        }
                    });
                    // Frees the player and deletes the audio file once playback ends.
                    release();
                }
            });
        }
    };
    public MessageListener listener;
    public String token = "";

    public final void stop() {
        // With no player, the file is left in place, because release is what deletes it.
        if (mediaPlayer != null) {
            release();
        }
    }

    public final void fetchToken() {
        // Fetches only when no token is held; onError resets token to "" so that a later call
        // retries.
        if (this.token.equals("")) {
            AuthCallback authCallback = new AuthCallback() {
                public final void onSuccess(String token) {
                    AudioPlayer.this.token = token;
                    synchronized (AudioPlayer.this.lock) {
                        AudioPlayer.this.lock.notifyAll();
                    }
                }

                public final void onError(String code, String msg) {
                    AudioPlayer.this.token = "";
                    AudioPlayer.this.activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            listener.onError(code);
                        }
                    });
                    synchronized (AudioPlayer.this.lock) {
                        AudioPlayer.this.lock.notifyAll();
                    }
                }
            };
            AuthClient instance = AuthClient.getInstance();
            String url = this.baseUrl;
            String id = this.clientId;
            String secret = this.clientSecret;
            Activity activity = this.activity;
            // The shared AuthClient is reconfigured on every fetch, and the activity is held
            // weakly there so the task does not keep it alive.
            instance.baseUrl = url;
            instance.callback = authCallback;
            instance.activityRef = new WeakReference<>(activity);
            instance.clientId = id;
            instance.clientSecret = secret;
            AuthClient instance2 = AuthClient.getInstance();
            Void[] noParams = new Void[0];
            instance2.new TokenTask().execute(noParams);
        }
    }

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    static {
        INSTANCE = new AudioPlayer();
    }

    /**
     * Stops, resets and frees the player, then deletes the audio file even when no player existed.
     */
    final void release() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        new File(this.activity.getFilesDir(), WavHeader.decodeString(this.encodedFileName)).delete();
    }
}

/*
 * Captures a single take from audioRecord on a worker thread and ends it by voice activity. The
 * PCM is turned into WAV bytes, posted to serverUrl's recognize endpoint, and the results are
 * posted to the UI thread through report. running must be true and audioRecord set before
 * RecordRunnable runs; otherwise the loop exits at once, counts as an outside stop and reports
 * nothing. running, sendEnabled and listener are the flags shared with the stopping side, and lock
 * covers releasing the recorder.
 */
package com.wellevel.auth.flow;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import com.wellevel.media.wav.WavHeader;
import com.wellevel.net.http.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Process-wide singleton that records speech (16 kHz, mono, 16 bit, as WavHeader's header says) and
 * sends it with the token to the speech server. VoiceBridge fills its fields, opens the recorder
 * and starts a RecordRunnable; AuthManager.stopAuth stops it. Results reach callback on the UI
 * thread.
 */
public final class SpeechRecorder {
    private static final int SAMPLE_RATE = 16000;
    /**
     * Two bytes per 16-bit mono sample, so 32000 bytes of PCM make one second.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    /** A 16-bit sample louder than this counts as voice. */
    private static final int VOICE_LEVEL = 1000;
    /** This much quiet after voice ends the speech. */
    private static final int END_SILENCE_BYTES = BYTES_PER_SECOND;

    private static final SpeechRecorder instance = new SpeechRecorder();

    public static OkHttpClient httpUtil;

    public String serverUrl;
    public AuthCallback callback;
    /**
     * Counts extra tries after the first, so 0 means one request. Only an IOException or
     * JSONException leads to another try.
     */
    public int retryCount;
    public Activity activity;
    public String clientId;
    public String accessToken;
    public int options;

    public AudioRecord audioRecord;
    public boolean recordStarted;
    public Thread recordThread;
    public volatile boolean running;
    public volatile boolean sendEnabled;
    /** The callback of the recording in progress; stopAuth clears it so a stopped one reports nothing. */
    public volatile AuthCallback listener;
    final Object lock = new Object();

    public static SpeechRecorder getInstance() {
        return instance;
    }

    /**
     * Opens the microphone, or returns null when it can't be started (no RECORD_AUDIO permission,
     * or the recorder fails to initialise).
     */
    public final AudioRecord createAudioRecord() {
        // Missing permission gives the same null as a failed init, so callers handle both the same
        // way.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096));
            // Released here because the caller gets only null and has no handle to release it
            // with.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return null;
            }
            return record;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final class RecordRunnable implements Runnable {
        @Override
        public void run() {
            // listener is captured at start, so reports go to this take's callback even if
            // callback changes later.
            listener = callback;
            sendEnabled = true;
            AudioRecord record = audioRecord;
            ByteArrayOutputStream speech = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            long recorded = 0;
            long lastVoice = -1;
            boolean timedOut = false;
            while (running) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                speech.write(buffer, 0, read);
                // recorded is the byte count so far. lastVoice is the count at the last chunk with
                // voice, or -1 if there has been none yet.
                recorded += read;
                if (hasVoice(buffer, read)) {
                    lastVoice = recorded;
                }
                // Example: with timeoutSeconds 5 and no voice by 160000 bytes (5 × 32000), the
                // take ends as a timeout.
                if (lastVoice < 0 && recorded >= (long) AuthConfig.timeoutSeconds * BYTES_PER_SECOND) {
                    timedOut = true;
                    break;
                }
                // Example: if voice last occurs at 64000 bytes, the take ends once recorded
                // reaches 96000. The check runs per chunk, so the end can come up to one chunk
                // late.
                if (lastVoice >= 0 && recorded - lastVoice >= END_SILENCE_BYTES) {
                    break;
                }
            }
            // If running was cleared from outside, the take counts as stopped: the recorder is
            // left alone and nothing is sent or reported.
            boolean stopped = !running;
            synchronized (lock) {
                if (!stopped) {
                    running = false;
                    record.stop();
                    record.release();
                    audioRecord = null;
                }
            }
            if (stopped) {
                return;
            }
            if (timedOut) {
                report(cb -> cb.onFailure("405"));
                return;
            }
            if (sendEnabled) {
                send(speech.toByteArray());
            }
            // Posted after any result from send, so the UI thread sees the result before onFinish.
            report(AuthCallback::onFinish);
        }
    }

    private static boolean hasVoice(byte[] pcm, int length) {
        for (int i = 0; i + 1 < length; i += 2) {
            // Samples are little-endian: the low byte is masked to 0 to 255 and the high byte
            // keeps its sign. Bytes 0x18, 0xFC give -1000, whose absolute value is not above the
            // threshold.
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            if (Math.abs(sample) > VOICE_LEVEL) {
                return true;
            }
        }
        return false;
    }

    private void send(byte[] pcm) {
        if (!HttpUtil.isNetworkAvailable(activity)) {
            report(cb -> cb.onFailure("502"));
            return;
        }
        String code = "500";
        // SocketTimeoutException is caught before its parent IOException, so a timeout ends at
        // once with 503 instead of retrying.
        for (int attempt = 0; attempt <= retryCount && sendEnabled; attempt++) {
            try {
                String text = recognize(toWav(pcm));
                if (text != null) {
                    report(cb -> cb.onSuccess(text));
                    return;
                }
                code = "500";
                break;
            } catch (SocketTimeoutException e) {
                code = "503";
                break;
            } catch (IOException | JSONException e) {
                code = "500";
            }
        }
        final String failure = code;
        // Clearing sendEnabled silences the failure report, but a success is reported regardless.
        if (sendEnabled) {
            report(cb -> cb.onFailure(failure));
        }
    }

    private byte[] toWav(byte[] pcm) throws IOException {
        // The header is written before the PCM and then patched through the file, so a temp file
        // in the cache directory is used. finally deletes it even if a step throws.
        File file = File.createTempFile("speech", ".wav", activity.getCacheDir());
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                WavHeader.writeHeader(out);
                out.write(pcm);
            }
            WavHeader.patchHeader(file);
            byte[] wav = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(wav);
            }
            return wav;
        } finally {
            file.delete();
        }
    }

    /** Returns the recognised text, or null when the server answers without success. */
    private String recognize(byte[] wav) throws IOException, JSONException {
        Request request = new Request.Builder()
                .url(serverUrl + "/stt/recognize")
                .header("Authorization", accessToken)
                .header("X-Client-Id", clientId)
                .post(RequestBody.create(MediaType.parse("audio/wav"), wav))
                .build();
        try (Response response = httpUtil.newCall(request).execute()) {
            JSONObject result = new JSONObject(response.body().string());
            // A success answer with no text field yields an empty string, which send still reports
            // as a success.
            return result.optBoolean("success") ? result.optString("text") : null;
        }
    }

    private interface Report {
        void to(AuthCallback callback);
    }

    private void report(Report report) {
        // listener is read once, so a clear after the check cannot null the target. If either
        // listener or activity is null, the report is dropped.
        final AuthCallback target = listener;
        if (target != null && activity != null) {
            activity.runOnUiThread(() -> report.to(target));
        }
    }

    /**
     * Tells the recorder's callback that recording was cancelled, after AuthManager.stopAuth.
     */
    public static final class CancelRunnable implements Runnable {
        final SpeechRecorder recorder;

        public CancelRunnable(SpeechRecorder recorder) {
            this.recorder = recorder;
        }

        public final void run() {
            // Uses callback rather than listener, so the cancel still arrives after listener was
            // cleared.
            if (this.recorder.callback != null) {
                this.recorder.callback.onCancel();
            }
        }
    }
}

/*
 * Runnable that reports failure code 406 to the recorder's current callback; unlike CancelRunnable
 * it has no null check, so callback must be set.
 */
package com.wellevel.speech.stt.client;

import com.wellevel.auth.flow.SpeechRecorder;

/**
 * Reports "406" (the recorder could not start) to the recorder's callback.
 */
public final class RecorderInitErrorRunnable implements Runnable {
    final SpeechRecorder recorder;

    public RecorderInitErrorRunnable(SpeechRecorder recorder) {
        this.recorder = recorder;
    }

    public final void run() {
        this.recorder.callback.onFailure("406");
    }
}

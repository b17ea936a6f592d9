/*
 * Runnable that calls onStart on the recorder's callback; it has no null check, so callback must
 * be set when it runs.
 */
package com.wellevel.speech.stt.client;

import com.wellevel.auth.flow.SpeechRecorder;

/**
 * Tells the recorder's callback that recording has started.
 */
public final class RecordStartedRunnable implements Runnable {
    final SpeechRecorder recorder;

    public RecordStartedRunnable(SpeechRecorder recorder) {
        this.recorder = recorder;
    }

    public final void run() {
        this.recorder.callback.onStart();
    }
}

/*
 * Each run reports code "403" to the wrapped player's listener, which must already be set.
 */
package com.wellevel.media.wav;

public final class ForbiddenErrorRunnable implements Runnable {
    final AudioPlayer audioPlayer;

    public ForbiddenErrorRunnable(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public final void run() {
        this.audioPlayer.listener.onError("403");
    }
}

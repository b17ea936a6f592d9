package com.wellevel.auth.flow;

/**
 * Tells the recorder's callback that recording was cancelled, after AuthManager.stopAuth.
 */
public final class SpeechRecorder$3 implements Runnable {
   final SpeechRecorder this$0;

   public SpeechRecorder$3(SpeechRecorder recorder) {
      this.this$0 = recorder;
   }

   public final void run() {
      if (this.this$0.callback != null) {
         this.this$0.callback.onCancel();
      }
   }
}

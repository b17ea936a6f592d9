/*
 * Runs a callback once at least two seconds have passed since restart. runAfterDelay sleeps off
 * the remaining time on a parallel AsyncTask thread, then runs the callback on the main thread.
 */
package com.lge.cic.mall.util;

import android.os.AsyncTask;
import android.os.SystemClock;

import androidx.core.os.AsyncTaskCompat;

public final class DelayedRunner {

  Runnable callback;
  private long startTime;
  private SleepTask task;

  public DelayedRunner(Runnable runnable) {
    this.callback = runnable;
  }

  public final void restart() {
    checkCallback();
    this.startTime = SystemClock.elapsedRealtime();
  }

  public final void runAfterDelay() {
    task = new SleepTask();
    // Example: calling restart and then runAfterDelay 500 ms later sleeps 1500 ms. At 2500 ms the
    // value is negative, sleeping is skipped and the callback runs at once.
    long remainingDelay = 2000L - elapsedSinceStart();

    AsyncTaskCompat.executeParallel(task, new Long[]{remainingDelay});

  }

  private long elapsedSinceStart() {
    return SystemClock.elapsedRealtime() - startTime;
  }

  private void checkCallback() {
    if (this.callback == null) {
      throw new IllegalStateException("No Runnable.");
    }
  }

  final class SleepTask extends AsyncTask<Long, Void, Void> {

    @Override
    protected final Void doInBackground(Long[] params) {
      return sleepFor(params);
    }

    @Override
    protected final void onPostExecute(Void result) {
      super.onPostExecute(result);
      if (callback != null) {
        callback.run();
      }
    }

    private Void sleepFor(Long... params) {
      long timeSleep = params[0];
      try {
        // An interrupted sleep still returns, so the callback runs early.
        if (timeSleep > 0) {
          Thread.sleep(timeSleep);
        }
      } catch (InterruptedException e) {

      }
      return null;
    }
  }
}

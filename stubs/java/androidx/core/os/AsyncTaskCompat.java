// Stand-in for androidx.core's AsyncTask helper: runs a task on the shared pool.
package androidx.core.os;

import android.os.AsyncTask;

public final class AsyncTaskCompat {
    @SafeVarargs
    public static <P, Q, R> AsyncTask<P, Q, R> executeParallel(AsyncTask<P, Q, R> task, P... params) {
        // A null task throws NullPointerException here; the library throws
        // IllegalArgumentException.
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

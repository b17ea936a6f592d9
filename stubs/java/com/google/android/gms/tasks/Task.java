// Stand-in for Play services' Task, already complete with its result.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /** Adds a success listener; the task is complete, so it is called at once. */
    public Task<T> addOnSuccessListener(OnSuccessListener listener) {
        // Runs on the caller's thread at once, whereas Play services posts it to the main thread.
        listener.onSuccess(result);
        return this;
    }
}

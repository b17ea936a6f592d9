// Stand-in for Play services' Task, already complete with its result.
package com.google.android.gms.h;

public final class h<T> {
    private final T result;

    public h(T result) {
        this.result = result;
    }

    /** Adds a success listener; the task is complete, so it is called at once. */
    public h<T> a(e listener) {
        listener.a(result);
        return this;
    }
}

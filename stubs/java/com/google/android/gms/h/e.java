// Stand-in for Play services' task success listener.
package com.google.android.gms.h;

public interface e {
    void a(Object result);
}

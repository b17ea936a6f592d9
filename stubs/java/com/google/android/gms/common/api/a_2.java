// Stand-in for a Play services API descriptor.
package com.google.android.gms.common.api;

public final class a_2<O> {
    public final String name;

    public a_2(String name) {
        this.name = name;
    }
}

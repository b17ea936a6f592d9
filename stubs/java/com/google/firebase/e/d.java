// Stand-in for Firebase's global library version registrar: a() is the live set of versions.
package com.google.firebase.e;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class d {
    private static final d instance = new d();
    private final Set<f> versions = Collections.synchronizedSet(new LinkedHashSet<>());

    public static d b() {
        return instance;
    }

    public Set<f> a() {
        return versions;
    }
}

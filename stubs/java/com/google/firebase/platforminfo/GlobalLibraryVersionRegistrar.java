// Stand-in for Firebase's global library version registrar: getRegisteredVersions() is the live set.
package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GlobalLibraryVersionRegistrar {
    private static final GlobalLibraryVersionRegistrar instance = new GlobalLibraryVersionRegistrar();
    private final Set<LibraryVersion> versions = Collections.synchronizedSet(new LinkedHashSet<>());

    public static GlobalLibraryVersionRegistrar getInstance() {
        return instance;
    }

    /**
     * A mutable live set, whereas the library returns an unmodifiable one.
     */
    public Set<LibraryVersion> getRegisteredVersions() {
        return versions;
    }
}

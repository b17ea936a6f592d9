// Stand-in for Firebase's component dependency: an interface and its kind (2: a set of all).
package com.google.firebase.components;

public final class Dependency {
    final Class<?> type;
    final int kind;

    /**
     * Public here, whereas the library makes dependencies through factories such as setOf.
     */
    public Dependency(Class<?> type, int kind) {
        this.type = type;
        this.kind = kind;
    }
}

// Stand-in for Realm's storage exception.
package io.realm.internal;

public class f extends RuntimeException {
    public f(String message) {
        super(message);
    }
}

// Stand-in for Realm's proxy interface; realm$injectObjectContext() readies a new object (nothing to do in memory).
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

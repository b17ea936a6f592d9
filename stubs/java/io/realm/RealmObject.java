// Stand-in for Realm's model base class; it implements the proxy interface so the models' casts hold.
package io.realm;

import io.realm.internal.RealmObjectProxy;

public abstract class RealmObject implements RealmObjectProxy {
    @Override
    public void realm$injectObjectContext() {
    }
}

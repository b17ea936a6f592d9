// Stand-in for Realm's query results: a plain in-memory list.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Unlike Realm's live, read-only results, this is a mutable snapshot copy.
 */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> items) {
        super(items);
    }
}

// Stand-in for Realm's io.realm.RealmResults: a snapshot list of query matches.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A read-only copy of the objects a query matched; clearing it deletes them from the store. */
public class RealmResults<E> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Removes these objects from the store and empties the results. */
    public void deleteAllFromRealm() {
        Realm.remove(items);
        items.clear();
    }

    /** Same as {@link #deleteAllFromRealm()}. */
    @Override
    public void clear() {
        deleteAllFromRealm();
    }
}

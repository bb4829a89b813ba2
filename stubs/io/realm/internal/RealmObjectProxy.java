// Stand-in for Realm's io.realm.internal.RealmObjectProxy: marker for managed proxies (none exist here).
package io.realm.internal;

/** Implemented by generated managed proxies in the real library; nothing implements it here. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

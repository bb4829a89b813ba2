// Stand-in for Realm's io.realm.RealmObject: base class of the models, tracking only validity.
package io.realm;

/** Base class of stored models; an object stays valid until it is removed from the store. */
public abstract class RealmObject {

    /** Transient so gson neither writes nor reads it. */
    transient volatile boolean removed;

    /** True for an object made with new or createObject, false once it was removed from the store. */
    public final boolean isValid() {
        return !removed;
    }
}

// Stand-in for Realm's io.realm.exceptions.RealmError: unrecoverable store failure.
package io.realm.exceptions;

/** Thrown when the store cannot do its work, for example when its file cannot be written. */
public class RealmError extends Error {
    public RealmError(String detailMessage) {
        super(detailMessage);
    }
}

// Stand-in for Realm's io.realm.Sort: sort direction for queries.
package io.realm;

/** Sort direction for findAllSorted. */
public enum Sort {
    ASCENDING,
    DESCENDING
}

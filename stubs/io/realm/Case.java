// Stand-in for Realm's io.realm.Case: string matching mode for queries.
package io.realm;

/** Whether string conditions respect letter case. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}

// Stand-in for Realm's io.realm.RealmList: a plain list.
package io.realm;

import java.util.ArrayList;

/** A plain ArrayList used for list fields of the models. */
public class RealmList<E> extends ArrayList<E> {
}

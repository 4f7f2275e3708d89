// Stand-in for Realm's io.realm.RealmCollection (in-memory, for running under Robolectric/JVM):
// the collection side shared by RealmResults and RealmList.
package io.realm;

import java.util.Collection;

public interface RealmCollection<E> extends Collection<E> {
    boolean isManaged();

    boolean isValid();

    /** Deletes every element from the Realm; returns whether anything was deleted. */
    boolean deleteAllFromRealm();
}

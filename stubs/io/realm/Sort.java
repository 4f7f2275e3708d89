// Stand-in for Realm's io.realm.Sort (in-memory, for running under Robolectric/JVM): sort direction.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}

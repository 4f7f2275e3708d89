// Stand-in for Realm's io.realm.RealmModel (in-memory, for running under Robolectric/JVM): marker for model classes.
package io.realm;

public interface RealmModel {
}

// Stand-in for Realm's io.realm.RealmMigration (in-memory, for running under Robolectric/JVM):
// the schema upgrade hook a RealmConfiguration carries (an in-memory store starts at the current version).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

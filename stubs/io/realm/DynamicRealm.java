// Stand-in for Realm's io.realm.DynamicRealm (in-memory, for running under Robolectric/JVM):
// only the schema a migration edits. The public constructor (not in Realm) lets a test run a migration.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}

// Stand-in for Realm's io.realm.DynamicRealm (in-memory, for running under Robolectric/JVM):
// only the schema a migration edits.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}

// Stand-in for Realm's io.realm.RealmSchema (in-memory, for running under Robolectric/JVM): class schemas by name.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema();
        classes.put(className, schema);
        return schema;
    }

    /** The schema of that class, or null when there is none. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}

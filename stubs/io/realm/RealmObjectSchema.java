// Stand-in for Realm's io.realm.RealmObjectSchema (in-memory, for running under Robolectric/JVM):
// records a class's fields and their types (a Class, or the linked RealmObjectSchema).
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    /**
     * The attributes are ignored, unlike Realm.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        fields.put(fieldName, fieldType);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        fields.put(fieldName, objectSchema);
        return this;
    }
}

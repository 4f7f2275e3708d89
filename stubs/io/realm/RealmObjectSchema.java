// Stand-in for Realm's io.realm.RealmObjectSchema (in-memory, for running under Robolectric/JVM):
// records a class's field names, their types (a Class, or the linked RealmObjectSchema) and its primary key.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        add(fieldName, fieldType);
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) primaryKey = fieldName;
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        if (objectSchema == null) throw new IllegalArgumentException("Non-null schema required for " + fieldName);
        add(fieldName, objectSchema);
        return this;
    }

    private void add(String fieldName, Object type) {
        if (fieldName == null || fieldName.isEmpty() || type == null) {
            throw new IllegalArgumentException("Field name and type required");
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, type);
    }

    public Set<String> getFieldNames() {
        return fields.keySet();
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public String getPrimaryKey() {
        if (primaryKey == null) throw new IllegalStateException(className + " doesn't have a primary key.");
        return primaryKey;
    }
}

// Stand-in for Realm's io.realm.FieldAttribute (in-memory, for running under Robolectric/JVM): schema field flags.
package io.realm;

public enum FieldAttribute {
    /**
     * Realm also has INDEXED and REQUIRED.
     */
    PRIMARY_KEY
}

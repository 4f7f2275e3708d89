// Stand-in for Realm's io.realm.Case (in-memory, for running under Robolectric/JVM): string matching mode.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}

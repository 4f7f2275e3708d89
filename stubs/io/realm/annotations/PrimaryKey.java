// Stand-in for Realm's io.realm.annotations.PrimaryKey (in-memory, for running under Robolectric/JVM):
// marks the field whose value identifies an object, so storing another object with that value replaces it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}

// Stand-in for Realm's io.realm.RealmObject (in-memory, for running under Robolectric/JVM): base of model classes.
// A stored object is itself the managed object (no proxies). Its own fields are transient so Gson never writes them.
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {
    /** The store holding this object, or null while unmanaged. */
    transient RealmStore realmStore;
    /** Set once deleted from its store: the object stays managed but is no longer valid. */
    transient boolean realmDeleted;

    public RealmObject() {
    }

    public final boolean isManaged() {
        return realmStore != null;
    }

    public final boolean isValid() {
        return !realmDeleted;
    }

    public final void deleteFromRealm() {
        if (realmStore == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if (realmDeleted) throw new IllegalStateException("Object malformed: missing object in Realm.");
        // Needs no write transaction here, unlike Realm, which throws outside one.
        realmStore.delete(Collections.singletonList(this));
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObject && ((RealmObject) object).isManaged();
    }

    /** Like Realm's: null is not valid, an unmanaged object is. */
    public static <E extends RealmModel> boolean isValid(E object) {
        if (object instanceof RealmObject) return ((RealmObject) object).isValid();
        return object != null;
    }
}

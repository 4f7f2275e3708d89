// Stand-in for Realm's io.realm.RealmList (in-memory, for running under Robolectric/JVM): a plain list,
// unmanaged when created with new RealmList<>(), managed (with its elements stored) once its owner is stored.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> implements RealmCollection<E> {
    private transient RealmStore store;
    private transient Object owner;

    public RealmList() {
    }

    void attach(RealmStore store, Object owner) {
        this.store = store;
        this.owner = owner;
    }

    @Override
    public boolean isManaged() {
        return store != null;
    }

    /** Unmanaged lists are valid; a managed one is valid while its owner is. */
    @Override
    public boolean isValid() {
        // True even after the Realm is closed, unlike Realm's managed lists.
        return !(owner instanceof RealmObject) || ((RealmObject) owner).isValid();
    }

    /** Like Realm's: the last element, IndexOutOfBoundsException when empty. */
    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(size() - 1);
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        // Needs no write transaction here, unlike Realm, which throws outside one.
        if (isEmpty()) return false;
        store.delete(new ArrayList<Object>(this));
        clear();
        return true;
    }
}

// Stand-in for Realm's io.realm.Realm (in-memory, for running under Robolectric/JVM): a handle on the store of
// the default configuration's "file". The store outlives the handles (and activities); a new files dir, i.e. a
// new application under Robolectric, means a new, empty store.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Realm implements Closeable {
    private static String filesDir;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.store = RealmStore.forPath(configuration.getPath());
    }

    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        initFilesDir(context.getFilesDir().getAbsolutePath());
    }

    /** What init(Context) does with the context's files dir; usable without Android. */
    static synchronized void initFilesDir(String directory) {
        filesDir = directory;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized String filesDir() {
        if (filesDir == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        // Each call makes a new handle; Realm hands out one reference-counted instance per thread,
        // so there a handle stays usable until every get has been balanced by a close.
        return new Realm(configuration);
    }

    /** Closes this handle only; the data stays. */
    @Override
    public void close() {
        closed = true;
    }

    void checkOpen() {
        // Only closing is checked; Realm also throws when an instance is used from a thread other
        // than the one that opened it.
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    /** Runs the block in a write transaction, then commits (also when it throws: there is no rollback). */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        checkOpen();
        store.begin();
        try {
            transaction.execute(this);
        } finally {
            store.commit();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void insertOrUpdate(RealmModel object) {
        checkOpen();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        store.put(RealmObject.isManaged(object) ? object : RealmStore.detach(object, new IdentityHashMap<>())); // the given object stays unmanaged
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (RealmStore.model(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return (E) store.put(object);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        checkCopyable(realmObject);
        return (E) RealmStore.detach(realmObject, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        Map<Object, Object> seen = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            checkCopyable(object);
            copies.add((E) RealmStore.detach(object, seen));
        }
        return copies;
    }

    private static void checkCopyable(RealmModel object) {
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }
}

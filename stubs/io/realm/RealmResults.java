// Stand-in for Realm's io.realm.RealmResults (in-memory, for running under Robolectric/JVM): a read-only list
// of a query's matches that re-runs after each write and, after each commit, emits itself to asFlowable() subscribers.
package io.realm;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> implements RealmCollection<E> {
    private final RealmQuery<E> query;
    private volatile List<E> rows;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        this.rows = query.run();
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Iterates the rows as they were when the iteration started. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows).iterator();
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    /**
     * True even after the Realm is closed, unlike Realm.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean deleteAllFromRealm() {
        // Needs no write transaction here, unlike Realm, which throws outside one.
        List<E> doomed = rows;
        if (doomed.isEmpty()) return false;
        query.store().delete(new ArrayList<Object>(doomed));
        return true;
    }

    /** Re-runs the query; after a commit also tells the subscribers. */
    void refresh(boolean notify) {
        rows = query.run();
        if (notify) {
            for (Runnable listener : listeners) listener.run();
        }
    }

    /** Emits these results on subscribe and again after each commit, until cancelled. */
    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            Runnable listener = () -> emitter.onNext(this);
            listeners.add(listener);
            query.store().watch(this, true);
            emitter.setCancellable(() -> {
                listeners.remove(listener);
                if (listeners.isEmpty()) query.store().watch(this, false);
            });
            emitter.onNext(this);
        }, BackpressureStrategy.LATEST);
    }
}
